package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The key "results" fills shoeFavs, so renaming the property does not change that key.
 */
data class ShowBrandResponse(
        @field:c_2("status")
        val status: String,
        @field:c_2("results")
        val shoeFavs: List<ShoeFavs>
)
