/*
 * Holds one results entry read by Gson; sizes is typed Any, so its JSON shape is left untyped.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

data class ShoeFavs(
    @field:SerializedName("id")
    val id : Int,
    @field:SerializedName("text")
    val text : String,
    @field:SerializedName("thumb")
    val thumb : String,
    @field:SerializedName("sizes")
    val sizes : Any
)
