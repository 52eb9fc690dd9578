package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * All 36 parameters are required, with no defaults. Only chest, foot, height, hips, waist and
 * weight are Float. A positional call that swaps two neighbouring Int arguments still compiles.
 * Every field is var, and equals and hashCode read the current values, so changing an instance
 * already held in a HashSet or used as a map key breaks lookups.
 */
data class SubjectData(
    @field:c_2("age")
    var age : Int,
    @field:c_2("arm")
    var arm : Int,
    @field:c_2("arm_type")
    var armType : Int,
    @field:c_2("arm_width")
    var armWidth : Int,
    @field:c_2("back")
    var back : Int,
    @field:c_2("bike_fit")
    var bikeFit : Int,
    @field:c_2("chest")
    var chest : Float,
    @field:c_2("chest_type")
    var chestType : Int,
    @field:c_2("crotch")
    var crotch : Int,
    @field:c_2("fit")
    var fit : Int,
    @field:c_2("flexibility")
    var flexibility : Int,
    @field:c_2("foot")
    var foot : Float,
    @field:c_2("foot_type")
    var footType : Int,
    @field:c_2("foot_width")
    var footWidth : Int,
    @field:c_2("half_armspan")
    var halfArmspan : Int,
    @field:c_2("hand")
    var hand : Int,
    @field:c_2("hand_perimeter")
    var handPerimeter : Int,
    @field:c_2("height")
    var height : Float,
    @field:c_2("hips")
    var hips : Float,
    @field:c_2("hips_type")
    var hipsType : Int,
    @field:c_2("inseam")
    var inseam : Int,
    @field:c_2("leg_type")
    var legType : Int,
    @field:c_2("length")
    var length : Int,
    @field:c_2("long_inseam")
    var longInseam : Int,
    @field:c_2("lower_waist")
    var lowerWaist : Int,
    @field:c_2("morphology")
    var morphology : Int,
    @field:c_2("neck")
    var neck : Int,
    @field:c_2("outside_leg")
    var outsideLeg : Int,
    @field:c_2("reach")
    var reach : Int,
    @field:c_2("shoulder")
    var shoulder : Int,
    @field:c_2("stack")
    var stack : Int,
    @field:c_2("thigh")
    var thigh : Int,
    @field:c_2("waist")
    var waist : Float,
    @field:c_2("waist_type")
    var waistType : Int,
    @field:c_2("weight")
    var weight : Float,
    @field:c_2("wrist")
    var wrist : Int
            )
