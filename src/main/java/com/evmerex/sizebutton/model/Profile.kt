package com.evmerex.sizebutton.model

import com.evmerex.sizequeryandroid.model.HeightImperial

/**
 * The measures a person has given for one profile, in both unit systems. Null until given.
 */
open class Profile {

    var metricHeight: Float? = null
    var imperialHeight: HeightImperial? = null
    var weightMet: Float? = null
    var weightImp: Float? = null
    var fit: Int? = null
    var age: Int? = null
    var chestMet: Float? = null
    var chestImp: Float? = null
    var waistMet: Float? = null
    var waistImp: Float? = null
    var hipsMet: Float? = null
    var hipsImp: Float? = null

}
