/*
 * Inflates the indicator_button layout into itself and fills it from XML attributes: the figure
 * image, a capitalized caption and an integer value. It starts with the check icon hidden and the
 * figure at 0.7 alpha, and subclasses rely on the iv_figure and iv_check_icon views it inflates.
 */
package com.evmerex.sizebutton.ui.views.checkables

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.evmerex.sizebutton.R

open class ImageSelectorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set from android:value, or -1 when that attribute is absent, and assigned only during
     * construction.
     */
    var value: Int = -1
        private set

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the flag to each direct child so that the inflated parts follow the button's
        // enabled state.
        children.forEach { it.isEnabled = enabled }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.indicator_button, this, true)
        val styledAttributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.IndicatorButton, 0, 0)
        isEnabled = styledAttributes.getBoolean(R.styleable.IndicatorButton_android_enabled, isEnabled)
        findViewById<ImageView>(R.id.iv_figure).setImageDrawable(styledAttributes.getDrawable(R.styleable.IndicatorButton_android_src))
        findViewById<TextView>(R.id.tv_measure).text = styledAttributes.getText(R.styleable.IndicatorButton_android_text)?.toString()?.capitalize()
        value = styledAttributes.getInt(R.styleable.IndicatorButton_android_value, -1)
        styledAttributes.recycle()
        findViewById<ImageView>(R.id.iv_check_icon).visibility = GONE
        findViewById<ImageView>(R.id.iv_figure).alpha = 0.7f
        // Made clickable and focusable so that the whole layout receives taps and performClick.
        isClickable = true
        isFocusable = true
    }
}
