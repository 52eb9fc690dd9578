package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

import java.util.HashMap

/**
 * Every property is non-null except extra. evmerexSize and evmerexSizeCountry are var, so they can be
 * overwritten after construction; equals and hashCode then change.
 */
data class SaveRecommendResponse(
    @c_2("branding")
    val branding: String,
    @c_2("extra")
    val extra: HashMap<String,String>?,
    @c_2("status")
    val status: String,
    @c_2("uid")
    val uid: String,
    @c_2("evmerex_in_stock")
    val evmerexInStock: Boolean,
    @c_2("evmerex_quicksize_text")
    val evmerexQuicksizeText: String,
    @c_2("evmerex_size")
    var evmerexSize: String,
    @c_2("evmerex_size_country")
    var evmerexSizeCountry: String,
    @c_2("evmerex_size_country_system")
    val evmerexSizeCountrySystem: String,
    @c_2("evmerex_size_result")
    val evmerexSizeResult: String
)
