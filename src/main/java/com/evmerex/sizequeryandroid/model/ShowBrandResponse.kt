/*
 * Gson reads a status string and the results array into shoeFavs entries.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

data class ShowBrandResponse(
        @field:SerializedName("status")
        val status: String,
        @field:SerializedName("results")
        val shoeFavs: List<ShoeFavs>
)
