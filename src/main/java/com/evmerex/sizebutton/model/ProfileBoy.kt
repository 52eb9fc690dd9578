package com.evmerex.sizebutton.model

/**
 * class to define type of profile
 **/
class ProfileBoy: Profile() {

    /**
     * getProfile returns this for "human" unless selectedSex is "male".
     */
    var type: String = "boy"

}
