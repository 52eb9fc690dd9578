package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * All sixteen properties are non-null with no defaults, so each must be given at construction. As
 * a data class, equality compares every field, including both lists.
 */
data class PopupData(
    @c_2("branding")
    val branding: String,
    @c_2("ck")
    val ck: String,
    @c_2("data")
    val data: Data,
    @c_2("mass_system")
    val massSystem: String,
    @c_2("measurements")
    val measurements: List<String>,
    @c_2("metric_system")
    val metricSystem: String,
    @c_2("only_height")
    val onlyHeight: Boolean,
    @c_2("sex")
    val sex: String,
    @c_2("sex_limits")
    val sexLimits: SexLimits,
    @c_2("uid")
    val uid: String,
    @c_2("zone")
    val zone: String,
    @c_2("sk")
    val sk: String,
    @c_2("image")
    val image: String,
    @c_2("logo")
    val logo: String,
    @c_2("shoe_system")
    val shoeSystem: String,
    @c_2("shoe_favs")
    val shoeFavs: List<ShoeFavs>
)
