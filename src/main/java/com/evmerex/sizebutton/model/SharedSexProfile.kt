package com.evmerex.sizebutton.model

/**
 *
 * This is a model to storing available gender options.
 *
 * When user will already be defined their gender
 * this variable will storage the user current sex value
 *
 * This model storage different available genders.
 * - boy, female, male, standar
 *
 * @see ProfileBoy
 * @see ProfileFemale
 * @see ProfileMale
 * @see ProfileStandar
 *
 */
object SharedSexProfile {

    var selectedSex: String? = null

    var profileMale: ProfileMale = ProfileMale()
    var profileFemale: ProfileFemale = ProfileFemale()
    var profileBoy: ProfileBoy = ProfileBoy()
    var profileStandar: ProfileStandar = ProfileStandar()

    /**
     * Remove all gender values.
     */
    fun clearValues() {
        selectedSex = null

        // New instances replace the old ones, so references already handed out are no longer
        // returned.
        profileBoy = ProfileBoy()
        profileMale = ProfileMale()
        profileFemale = ProfileFemale()
        profileStandar = ProfileStandar()
    }

    /**
     * @param sex: An String value, wich mean gender type.
     * When sex value is null the gender value will default set to STANDAR.
     *
     * @return An profile, depending of their sex value.
     * else their return an profile standar
     */
    fun getProfile(sex: String?): Profile {
        // Only "unisex" and "human" consult selectedSex. A null selectedSex takes the non-male
        // branch, and a null or unknown sex gives profileStandar.
        return when (sex) {
            "unisex" -> {
                if (selectedSex == "male") {
                    profileMale
                } else {
                    profileFemale
                }
            }
            "human" -> {
                if (selectedSex == "male") {
                    profileMale
                } else {
                    profileBoy
                }
            }
            else -> profileStandar
        }
    }
}
