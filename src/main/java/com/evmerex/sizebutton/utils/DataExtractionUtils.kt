/*
 * Picks one sex-specific block of sizing data from a metric or imperial dataset, given a subject
 * type string and an optional user selection. The two public overloads work the same way, one for
 * each unit system. Each one hands the "human" and "unisex" types to private helpers that look at
 * the selection. An unknown type string gives null, but a known type whose field is null throws a
 * NullPointerException through `!!`.
 */
package com.evmerex.sizebutton.utils

import com.evmerex.sizequeryandroid.model.DataImperial
import com.evmerex.sizequeryandroid.model.DataMetric
import com.evmerex.sizequeryandroid.model.SubjectData
import com.evmerex.sizequeryandroid.model.SubjectDataImperial

object DataExtractionUtils {

    /**
     * For "human", only the selection "boy" picks the boy block; any other value, even "female",
     * falls back to male.
     */
    private fun getSexForHumanType(selectedSex: String, dataMetric: DataMetric): SubjectData {
        return if (selectedSex == "boy") dataMetric.boy!! else dataMetric.male!!
    }

    /**
     * For "unisex", only "female" picks the female block; every other selection gives male.
     */
    private fun getSexForUnisexType(selectedSex: String, dataMetric: DataMetric): SubjectData {
        return if (selectedSex == "female") dataMetric.female!! else dataMetric.male!!
    }

    /**
     * Matching is exact and case-sensitive. Example: sex "unisex" with selectedSex "female"
     * returns dataMetric.female, and sex "human" with a null selection returns dataMetric.male.
     */
    fun getSubjectDataBySex(dataMetric: DataMetric, sex: String, selectedSex: String?): SubjectData? {
        return when (sex) {
            "human" ->
                if (selectedSex != null) getSexForHumanType(selectedSex, dataMetric) else dataMetric.male!!
            "baby" -> dataMetric.baby!!
            "girl" -> dataMetric.girl!!
            "boy" -> dataMetric.boy!!
            "unisex" ->
                if (selectedSex != null) getSexForUnisexType(selectedSex, dataMetric) else dataMetric.male!!
            "male" -> dataMetric.male!!
            "female" -> dataMetric.female!!
            "child" -> dataMetric.child!!
            else -> null
        }
    }

    private fun getSexForHumanType(selectedSex: String, dataImperial: DataImperial): SubjectDataImperial {
        return if (selectedSex == "boy") dataImperial.boy!! else dataImperial.male!!
    }

    private fun getSexForUnisexType(selectedSex: String, dataImperial: DataImperial): SubjectDataImperial {
        return if (selectedSex == "female") dataImperial.female!! else dataImperial.male!!
    }

    /**
     * Uses the same mapping as the metric overload, applied to the imperial fields.
     */
    fun getSubjectDataBySex(dataImperial: DataImperial, sex: String, selectedSex: String?): SubjectDataImperial? {
        return when (sex) {
            "human" ->
                if (selectedSex != null) getSexForHumanType(selectedSex, dataImperial) else dataImperial.male!!
            "baby" -> dataImperial.baby!!
            "girl" -> dataImperial.girl!!
            "boy" -> dataImperial.boy!!
            "unisex" ->
                if (selectedSex != null) getSexForUnisexType(selectedSex, dataImperial) else dataImperial.male!!
            "male" -> dataImperial.male!!
            "female" -> dataImperial.female!!
            "child" -> dataImperial.child!!
            else -> null
        }
    }
}
