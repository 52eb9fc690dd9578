package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both unit systems are nullable; either, both or neither may be set.
 */
data class Data(
        @c_2("imperial")
        val dataImperial: DataImperial?,
        @c_2("metric")
        val dataMetric: DataMetric?
)
