/*
 * Holds one subject's body measurements and fit selections, mapped by Gson to snake_case JSON
 * keys. Every property is mutable and non-nullable with no default, so Kotlin callers must pass
 * all of them to the constructor. Gson builds such a class without calling this constructor, so a
 * key missing from the JSON leaves its number at zero.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Only chest, foot, height, hips, waist and weight are Float, so only those six keys accept
 * fractional values; every other measurement is Int and expects a whole number. The fields ending
 * in type, plus fit, bike_fit and morphology, hold numeric codes kept as plain Int with no range
 * check.
 */
data class SubjectData(
    @field:SerializedName("age")
    var age : Int,
    @field:SerializedName("arm")
    var arm : Int,
    @field:SerializedName("arm_type")
    var armType : Int,
    @field:SerializedName("arm_width")
    var armWidth : Int,
    @field:SerializedName("back")
    var back : Int,
    @field:SerializedName("bike_fit")
    var bikeFit : Int,
    @field:SerializedName("chest")
    var chest : Float,
    @field:SerializedName("chest_type")
    var chestType : Int,
    @field:SerializedName("crotch")
    var crotch : Int,
    @field:SerializedName("fit")
    var fit : Int,
    @field:SerializedName("flexibility")
    var flexibility : Int,
    @field:SerializedName("foot")
    var foot : Float,
    @field:SerializedName("foot_type")
    var footType : Int,
    @field:SerializedName("foot_width")
    var footWidth : Int,
    @field:SerializedName("half_armspan")
    var halfArmspan : Int,
    @field:SerializedName("hand")
    var hand : Int,
    @field:SerializedName("hand_perimeter")
    var handPerimeter : Int,
    @field:SerializedName("height")
    var height : Float,
    @field:SerializedName("hips")
    var hips : Float,
    @field:SerializedName("hips_type")
    var hipsType : Int,
    @field:SerializedName("inseam")
    var inseam : Int,
    @field:SerializedName("leg_type")
    var legType : Int,
    @field:SerializedName("length")
    var length : Int,
    @field:SerializedName("long_inseam")
    var longInseam : Int,
    @field:SerializedName("lower_waist")
    var lowerWaist : Int,
    @field:SerializedName("morphology")
    var morphology : Int,
    @field:SerializedName("neck")
    var neck : Int,
    @field:SerializedName("outside_leg")
    var outsideLeg : Int,
    @field:SerializedName("reach")
    var reach : Int,
    @field:SerializedName("shoulder")
    var shoulder : Int,
    @field:SerializedName("stack")
    var stack : Int,
    @field:SerializedName("thigh")
    var thigh : Int,
    @field:SerializedName("waist")
    var waist : Float,
    @field:SerializedName("waist_type")
    var waistType : Int,
    @field:SerializedName("weight")
    var weight : Float,
    @field:SerializedName("wrist")
    var wrist : Int
            )
