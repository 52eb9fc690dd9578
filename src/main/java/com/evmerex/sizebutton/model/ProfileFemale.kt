package com.evmerex.sizebutton.model

/**
 * class to define type of profile
 **/
class ProfileFemale: Profile() {

    /**
     * getProfile returns this for "unisex" unless selectedSex is "male".
     */
    var type: String = "female"

}
