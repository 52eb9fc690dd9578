package com.evmerex.sizebutton.model

/**
 * class to define type of profile
 **/
class ProfileStandar: Profile() {

    /**
     * getProfile returns this for null or any sex other than "unisex" or "human".
     */
    var type = "STD"

}
