package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * sizes is typed Any, so its shape is not fixed here. Callers must check its runtime type before
 * use.
 */
data class ShoeFavs(
    @field:c_2("id")
    val id : Int,
    @field:c_2("text")
    val text : String,
    @field:c_2("thumb")
    val thumb : String,
    @field:c_2("sizes")
    val sizes : Any
)
