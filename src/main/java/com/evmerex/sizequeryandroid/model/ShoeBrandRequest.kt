package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields default to null, so ShoeBrandRequest() with neither set is valid. This is a plain
 * class, so two requests with equal values are not equal.
 */
class ShoeBrandRequest (
        @field:c_2("sex")
        var sex: String? = null,
        @field:c_2("q")
        var q: String? = null
        )
