package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Mutable, with every field null by default; not a data class, so equality is by reference.
 */
class DisplayButtonRequest(
        @c_2("background")
        var background: String? = null,
        @c_2("branding")
        var branding: String? = null,
        @c_2("color")
        var color: String? = null,
        @c_2("guidelink")
        var guidelink: String? = null,
        @c_2("img")
        var img: String? = null,
        @c_2("style")
        var style: String? = null,
        @c_2("text")
        var text: String? = null
)
