/*
 * Groups a form field's layout and edit-text views with its allowed numeric range and visibility
 * flags. The defaults describe a visible field that accepts 20 to 120.
 */
package com.evmerex.sizebutton.utils

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class InputShape(
    var container: TextInputLayout? = null,
    var input: TextInputEditText? = null,
    var max: Float = 120f,
    var min: Float = 20f,
    var type: String = "metric",
    var isInputFormHolderVisible: Boolean = true,
    var inputVisible: Int = View.VISIBLE,
    var skipListener: Boolean = false,
    var isImperialHeight: Boolean = false
)
