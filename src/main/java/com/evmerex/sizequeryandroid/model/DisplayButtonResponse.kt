package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so it can be built from any subset of them. show is a String; only
 * evmerexInStock is a Boolean.
 */
data class DisplayButtonResponse(
        @SerializedName("branding")
        val branding: String? = null,
        @SerializedName("ecommerce")
        val ecommerce: String? = null,
        @SerializedName("product")
        val product: String? = null,
        @SerializedName("show")
        val show: String? = null,
        @SerializedName("sk")
        val sk: String? = null,
        @SerializedName("evmerex_in_stock")
        val evmerexInStock: Boolean? = null,
        @SerializedName("evmerex_quicksize_text")
        val evmerexQuicksizeText: String? = null,
        @SerializedName("evmerex_size")
        val evmerexSize: String? = null,
        @SerializedName("evmerex_size_country")
        val evmerexSizeCountry: String? = null,
        @SerializedName("evmerex_size_country_system")
        val evmerexSizeCountrySystem: String? = null,
        @SerializedName("evmerex_size_result")
        val evmerexSizeResult: String? = null
)
