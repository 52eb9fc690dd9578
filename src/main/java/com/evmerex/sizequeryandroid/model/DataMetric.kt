package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Metric counterpart of DataImperial, holding SubjectData rather than SubjectDataImperial; all
 * nullable.
 */
data class DataMetric(
        @c_2("baby")
        val baby: SubjectData?,
        @c_2("boy")
        val boy: SubjectData?,
        @c_2("child")
        val child: SubjectData?,
        @c_2("male")
        val male: SubjectData?,
        @c_2("girl")
        val girl: SubjectData?,
        @c_2("female")
        val female: SubjectData?
)
