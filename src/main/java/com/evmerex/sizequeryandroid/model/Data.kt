/*
 * Gson model pairing an imperial block and a metric block; each is null when its JSON key is
 * missing.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

data class Data(
        @SerializedName("imperial")
        val dataImperial: DataImperial?,
        @SerializedName("metric")
        val dataMetric: DataMetric?
)
