/*
 * Adds a checked state to ImageSelectorButton. setChecked is the single path that stores the flag,
 * pushes it to Checkable children, notifies registered listeners, switches the check icon and
 * figure alpha, and refreshes drawable state. Clicks reach it through performClick and toggle, and
 * the starting value comes from the android:checked attribute.
 */
package com.evmerex.sizebutton.ui.views.checkables

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.core.view.children
import com.evmerex.sizebutton.R

/**
 * A button that has a checkable state. It changes the alpha of the image when checked.
 */
open class CheckableImageSelectorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ImageSelectorButton(context, attrs, defStyleAttr), Checkable {

    private var checked: Boolean = false
    private val listeners = mutableListOf<OnCheckedChangeListener>()

    companion object {
        // Merged into the drawable state so that selectors keyed on state_checked follow the flag.
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    init {
        val styledAttributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.CheckableIndicatorButton, 0, 0)
        // When the attribute is false, this assignment changes nothing because checked already
        // starts false. The figure then keeps the base class's 0.7 alpha until the first real
        // change.
        isChecked = styledAttributes.getBoolean(R.styleable.CheckableIndicatorButton_android_checked, isChecked)
        styledAttributes.recycle()
    }

    fun addOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.add(onCheckedChangeListener)
    }

    override fun isChecked(): Boolean = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so that mergeDrawableStates has room to add state_checked.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(states, CHECKED_STATE_SET)
        }
        return states
    }

    override fun performClick(): Boolean {
        // Toggling before super.performClick means click listeners already see the new state.
        toggle()
        return super.performClick()
    }

    fun removeOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.remove(onCheckedChangeListener)
    }

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            children.filter { it is Checkable }.forEach { (it as Checkable).isChecked = checked }
            // Listeners run before the icon and alpha are updated, and only when the value
            // actually changes, because of the guard above.
            listeners.forEach { it.onCheckedChanged(this, isChecked) }
            if (checked) {
                findViewById<ImageView>(R.id.iv_check_icon).visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_figure).alpha = 1f
            } else {
                findViewById<ImageView>(R.id.iv_check_icon).visibility = GONE
                findViewById<ImageView>(R.id.iv_figure).alpha = 0.5f
            }
            // Makes onCreateDrawableState run again so the drawable state matches the new flag.
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, checked: Boolean)
    }
}
