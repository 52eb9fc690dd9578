package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null, so it can be built from any subset of them. show is a String; only
 * evmerexInStock is a Boolean.
 */
data class DisplayButtonResponse(
        @c_2("branding")
        val branding: String? = null,
        @c_2("ecommerce")
        val ecommerce: String? = null,
        @c_2("product")
        val product: String? = null,
        @c_2("show")
        val show: String? = null,
        @c_2("sk")
        val sk: String? = null,
        @c_2("evmerex_in_stock")
        val evmerexInStock: Boolean? = null,
        @c_2("evmerex_quicksize_text")
        val evmerexQuicksizeText: String? = null,
        @c_2("evmerex_size")
        val evmerexSize: String? = null,
        @c_2("evmerex_size_country")
        val evmerexSizeCountry: String? = null,
        @c_2("evmerex_size_country_system")
        val evmerexSizeCountrySystem: String? = null,
        @c_2("evmerex_size_result")
        val evmerexSizeResult: String? = null
)
