/*
 * Checks the form's last step for two products. It covers which chest, waist and hips selectors
 * are shown, which shape each selector starts with, the age check, and what goes into the request
 * handed to the results screen.
 */
package com.evmerex.sizebutton.ui.fragments

import android.view.View
import androidx.core.view.children
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.clickStays
import com.evmerex.sizebutton.clickTo
import com.evmerex.sizebutton.error
import com.evmerex.sizebutton.openForm
import com.evmerex.sizebutton.request
import com.evmerex.sizebutton.tapButton
import com.evmerex.sizebutton.type
import com.evmerex.sizebutton.ui.FormActivity
import com.evmerex.sizebutton.ui.views.checkables.RadioImageSelectorButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastStepFormFragmentTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    private fun FormActivity.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Finds the selector button with the given value inside a group; first throws if no such
     * button exists.
     */
    private fun FormActivity.selector(group: Int, value: Int) =
        findViewById<View>(group).let { it as android.view.ViewGroup }.children
            .filterIsInstance<RadioImageSelectorButton>().first { it.value == value }

    @Test
    fun aMaleUpperProductAsksAgeAndChestAndWaistShapesThatGoIntoTheRequest() {
        val form = openForm(tapButton("MALE_UPPER"))
        form.clickTo<LastStepFormFragment>(R.id.btn_main_continue)
        assertEquals(listOf(true, true, false, false, false), form.shown(R.id.ll_chest_male_selector, R.id.ll_waist_male_selector,
            R.id.ll_chest_female_selector, R.id.ll_waist_female_selector, R.id.ll_hips_female_selector))
        assertTrue(form.selector(R.id.rg_male_chest, 2).isChecked)

        // Age 5 is under the range, so the field shows 14 - 99 and the click stays on the step.
        form.type(R.id.ti_et_age, "5")
        assertEquals("14 - 99", form.error(R.id.til_age))
        form.clickStays<LastStepFormFragment>(R.id.btn_recommend_me)

        form.type(R.id.ti_et_age, "40")
        form.selector(R.id.rg_male_chest, 3).performClick()
        // Choosing shape 3 unchecks shape 2, so only one shape per group is chosen.
        assertTrue(!form.selector(R.id.rg_male_chest, 2).isChecked)
        val results = form.clickTo<ResultsFragment>(R.id.btn_recommend_me)
        val request = results.request()
        // The chest shape chosen and the waist shape left at its default of 2 go into the request
        // together with the age.
        assertEquals(listOf(40, 3, 2), listOf(request.age, request.chestType, request.waistType))
    }

    @Test
    fun aFemaleLowerProductAsksWaistAndHipsShapes() {
        val form = openForm(tapButton("FEMALE_LOWER"))
        form.clickTo<LastStepFormFragment>(R.id.btn_main_continue)
        // A female lower-body product shows waist and hips but not chest, and hips start at 2.
        assertEquals(listOf(false, true, true), form.shown(R.id.ll_chest_female_selector, R.id.ll_waist_female_selector, R.id.ll_hips_female_selector))
        assertTrue(form.selector(R.id.rg_female_hips, 2).isChecked)
    }
}
