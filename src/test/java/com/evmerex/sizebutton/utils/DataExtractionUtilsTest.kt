/*
 * Tests of which subject DataExtractionUtils.getSubjectDataBySex picks from metric and from
 * imperial data for each sex and selection, and of which profile SharedSexProfile gives. The test
 * data are built by a Gson round trip of a map whose keys name the subjects, and each subject gets
 * its index as its age, so the picked age names the subject.
 */
package com.evmerex.sizebutton.utils

import com.evmerex.sizebutton.model.ProfileBoy
import com.evmerex.sizebutton.model.ProfileFemale
import com.evmerex.sizebutton.model.ProfileMale
import com.evmerex.sizebutton.model.ProfileStandar
import com.evmerex.sizebutton.model.SharedSexProfile
import com.evmerex.sizequeryandroid.model.DataImperial
import com.evmerex.sizequeryandroid.model.DataMetric
import com.evmerex.sizequeryandroid.model.HeightImperial
import com.evmerex.sizequeryandroid.model.SubjectData
import com.evmerex.sizequeryandroid.model.SubjectDataImperial
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DataExtractionUtilsTest {
    private val subjects = listOf("baby", "boy", "child", "male", "female", "girl")
    // Each subject's age tells which one was chosen.
    private val metric = Gson().fromJson(Gson().toJson(subjects.withIndex().associate { (i, s) -> s to mapOf("age" to i) }), DataMetric::class.java)
    /**
     * The imperial data take the same shape, and each subject also gets a HeightImperial.
     */
    private val imperial = Gson().fromJson(Gson().toJson(subjects.withIndex().associate { (i, s) -> s to mapOf("age" to i, "height" to HeightImperial(5f, 1f)) }), DataImperial::class.java)

    private fun chosen(sex: String, selected: String?): String? {
        val m: SubjectData? = DataExtractionUtils.getSubjectDataBySex(metric, sex, selected)
        val i: SubjectDataImperial? = DataExtractionUtils.getSubjectDataBySex(imperial, sex, selected)
        // Both overloads must pick the same subject; null from one and not from the other fails
        // too.
        assertEquals(m?.age, i?.age)
        return m?.let { subjects[it.age] }
    }

    @Test
    fun theSubjectFollowsTheSexAndForHumanAndUnisexTheSelection() {
        // For human, a boy or male selection is followed, and no selection gives male.
        assertEquals(listOf("boy", "male", "male"), listOf(chosen("human", "boy"), chosen("human", "male"), chosen("human", null)))
        assertEquals(listOf("female", "male", "male"), listOf(chosen("unisex", "female"), chosen("unisex", "male"), chosen("unisex", null)))
        // Other sexes ignore the female selection and give their own subject.
        assertEquals(listOf("baby", "girl", "boy", "male", "female", "child"), listOf("baby", "girl", "boy", "male", "female", "child").map { chosen(it, "female") })
        // A sex with no subject gives null.
        assertNull(chosen("robot", null))
    }

    @Test
    fun theSharedProfileFollowsTheSelectedSexForUnisexAndHumanOnly() {
        // SharedSexProfile keeps selectedSex between calls, so it is cleared first and last and no
        // test sees another test's choice.
        SharedSexProfile.clearValues()
        // With nothing selected, unisex gives the female profile and human gives the boy profile.
        assertTrue(SharedSexProfile.getProfile("unisex") is ProfileFemale)
        assertTrue(SharedSexProfile.getProfile("human") is ProfileBoy)
        SharedSexProfile.selectedSex = "male"
        assertTrue(SharedSexProfile.getProfile("unisex") is ProfileMale)
        assertTrue(SharedSexProfile.getProfile("human") is ProfileMale)
        // A named sex or null ignores the selected sex and gives ProfileStandar.
        assertTrue(SharedSexProfile.getProfile("female") is ProfileStandar)
        assertTrue(SharedSexProfile.getProfile(null) is ProfileStandar)
        SharedSexProfile.clearValues()
    }
}
