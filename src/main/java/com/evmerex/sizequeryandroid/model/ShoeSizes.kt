package com.evmerex.sizequeryandroid.model

/**
 * One size region of a brand (such as "EU") and its sizes, one row a size.
 */
data class ShoeSizes(
    val region: String,
    val values: ArrayList<ArrayList<*>>
)
