/*
 * Checks a set of form inputs against each one's numeric range and marks every failing field with
 * an error that shows the allowed range.
 */
package com.evmerex.sizebutton.utils

import android.view.View
import kotlin.math.roundToInt

object FormValidationHelpers {

    fun isArrayInputsValid(inputsList: Collection<InputShape>, checkForVisibleInputs: Boolean = false): Boolean {
        // Inputs whose holder is hidden are always skipped; with checkForVisibleInputs, the input
        // view itself must also be View.VISIBLE.
        val filteredInputsList = if (checkForVisibleInputs) {
            inputsList.filter { it.isInputFormHolderVisible && it.inputVisible == View.VISIBLE }
        } else {
            inputsList.filter { it.isInputFormHolderVisible }
        }
        // Empty or non-integer text is out of range too. Example: min 20f, max 120f gives the error
        // "20 - 120".
        filteredInputsList.forEach {
            val value = it.input!!.text.toString().toIntOrNull()
            val isNotValidValue = value == null || value < it.min || value > it.max
            if (isNotValidValue) {
                it.container!!.error = "${it.min.roundToInt()} - ${it.max.roundToInt()}"
            }
        }
        // The result comes from the containers' error text, so an error left over from an earlier
        // check also fails the form; this method sets errors but never clears them.
        val isUsersDataWrong = filteredInputsList.any {
            !it.container!!.error.isNullOrBlank()
        }
        return !isUsersDataWrong
    }

}
