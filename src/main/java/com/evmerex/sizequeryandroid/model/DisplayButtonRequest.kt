/*
 * Request body of seven optional strings that Gson serializes under the shown keys.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var defaulting to null, so callers can build an empty instance and set
 * fields one at a time; Gson leaves null fields out of its output unless serializeNulls is
 * enabled.
 */
class DisplayButtonRequest(
        @SerializedName("background")
        var background: String? = null,
        @SerializedName("branding")
        var branding: String? = null,
        @SerializedName("color")
        var color: String? = null,
        @SerializedName("guidelink")
        var guidelink: String? = null,
        @SerializedName("img")
        var img: String? = null,
        @SerializedName("style")
        var style: String? = null,
        @SerializedName("text")
        var text: String? = null
)
