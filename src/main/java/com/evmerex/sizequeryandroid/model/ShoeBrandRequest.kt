/*
 * Carries the sex and q values that Gson serializes into a request body.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

class ShoeBrandRequest (
        @field:SerializedName("sex")
        var sex: String? = null,
        @field:SerializedName("q")
        var q: String? = null
        )
