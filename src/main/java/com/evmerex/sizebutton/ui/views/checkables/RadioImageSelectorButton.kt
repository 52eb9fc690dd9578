/*
 * Radio variant of the checkable button. Clicking a button that is already checked returns false
 * without toggling, so a click can only check it, never uncheck it.
 */
package com.evmerex.sizebutton.ui.views.checkables

import android.content.Context
import android.util.AttributeSet

class RadioImageSelectorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CheckableImageSelectorButton(context, attrs, defStyleAttr) {

    override fun performClick(): Boolean {
        return if (isChecked) false else super.performClick()
    }
}
