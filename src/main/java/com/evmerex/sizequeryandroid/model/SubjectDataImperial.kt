/*
 * Holds one subject's measurements and type codes as a Gson-mapped data class, where each
 * SerializedName ties a snake_case JSON key to its camelCase property.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Chest, foot, hips, waist and weight are Float and keep fractional values; every other number is
 * Int, so a JSON value such as 12.5 for a key like neck makes Gson fail to parse. There is no
 * no-argument constructor, so Gson builds instances without running this constructor: a missing
 * numeric key leaves its property at 0, and a missing height key leaves height null despite its
 * non-null type. Equality and hashing, generated for the data class, compare every property,
 * including height.
 */
data class SubjectDataImperial (
        @SerializedName("age")
        var age: Int,
        @SerializedName("arm")
        var arm: Int,
        @SerializedName("arm_type")
        var armType: Int,
        @SerializedName("arm_width")
        var armWidth: Int,
        @SerializedName("back")
        var back: Int,
        @SerializedName("bike_fit")
        var bikeFit: Int,
        @SerializedName("chest")
        var chest: Float,
        @SerializedName("chest_type")
        var chestType: Int,
        @SerializedName("crotch")
        var crotch: Int,
        @SerializedName("fit")
        var fit: Int,
        @SerializedName("flexibility")
        var flexibility: Int,
        @SerializedName("foot")
        var foot: Float,
        @SerializedName("foot_type")
        var footType: Int,
        @SerializedName("foot_width")
        var footWidth: Int,
        @SerializedName("half_armspan")
        var halfArmspan: Int,
        @SerializedName("hand")
        var hand: Int,
        @SerializedName("hand_perimeter")
        var handPerimeter: Int,
        @SerializedName("height")
        var height: HeightImperial,
        @SerializedName("hips")
        var hips: Float,
        @SerializedName("hips_type")
        var hipsType: Int,
        @SerializedName("inseam")
        var inseam: Int,
        @SerializedName("leg_type")
        var legType: Int,
        @SerializedName("length")
        var length: Int,
        @SerializedName("long_inseam")
        var longInseam: Int,
        @SerializedName("lower_waist")
        var lowerWaist: Int,
        @SerializedName("morphology")
        var morphology: Int,
        @SerializedName("neck")
        var neck: Int,
        @SerializedName("outside_leg")
        var outsideLeg: Int,
        @SerializedName("reach")
        var reach: Int,
        @SerializedName("shoulder")
        var shoulder: Int,
        @SerializedName("stack")
        var stack: Int,
        @SerializedName("thigh")
        var thigh: Int,
        @SerializedName("waist")
        var waist: Float,
        @SerializedName("waist_type")
        var waistType: Int,
        @SerializedName("weight")
        var weight: Float,
        @SerializedName("wrist")
        var wrist: Int
)
