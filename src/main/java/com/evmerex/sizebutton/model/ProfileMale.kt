package com.evmerex.sizebutton.model

/**
 * class to define type of profile
 **/
class ProfileMale: Profile() {

    /**
     * getProfile returns this for "unisex" or "human" when selectedSex is "male".
     */
    var type: String = "male"

}
