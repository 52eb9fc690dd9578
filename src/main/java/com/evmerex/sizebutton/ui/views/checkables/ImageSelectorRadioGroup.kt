/*
 * Keeps one RadioImageSelectorButton child checked at a time, like a radio group. A
 * hierarchy-change listener attaches a CheckedStateTracker to each radio child as it is added.
 * When a child reports a change, the tracker unchecks the previously recorded id and records the
 * new one. protectFromCheckedChange is raised around each programmatic uncheck so the callback it
 * causes is ignored instead of re-entering the tracker. A child that is already checked when it is
 * added takes over the selection the same way.
 */
package com.evmerex.sizebutton.ui.views.checkables

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.evmerex.sizebutton.R

class ImageSelectorRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {
    /**
     * Read from the areaType attribute at construction and read-only from outside.
     */
    lateinit var type: String
        private set

    private var passThroughListener: PassThroughHierarchyChangeListener? = null

    // holds the checked id; the selection is empty by default
    private var checkedId = View.NO_ID
    // tracks children radio buttons checked state
    private var childOnCheckedChangeListener: CheckableImageSelectorButton.OnCheckedChangeListener? = null
    // when true, childOnCheckedChangeListener discards events
    private var protectFromCheckedChange = false

    init {
        val styledAttributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ImageSelectorRadioGroup, 0, 0)
        type =
            "${styledAttributes.getString(R.styleable.ImageSelectorRadioGroup_areaType)}"
        styledAttributes.recycle()
        // set up radio group
        childOnCheckedChangeListener = CheckedStateTracker()
        // set up the hierarchy change listener
        passThroughListener = PassThroughHierarchyChangeListener()
        // Calls super directly, because the override below only stores a client listener inside
        // the pass-through one.
        super.setOnHierarchyChangeListener(passThroughListener)
    }

    private fun setCheckedId(checkedId: Int) {
        this.checkedId = checkedId
    }

    /**
     * Does nothing when the id is not found or belongs to a view that is not a radio button.
     */
    private fun setCheckedStateForView(viewId: Int, checked: Boolean) {
        val checkedView = findViewById<View>(viewId)
        if (checkedView is RadioImageSelectorButton) {
            checkedView.isChecked = checked
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is RadioImageSelectorButton) {
            // A child that arrives checked takes over: the old selection is unchecked under the
            // guard and the child's id is recorded. Its tracker is not attached yet, because
            // onChildViewAdded runs inside super.addView below.
            if (child.isChecked) {
                protectFromCheckedChange = true
                if (checkedId != NO_ID) {
                    setCheckedStateForView(checkedId, false)
                }
                protectFromCheckedChange = false
                setCheckedId(child.id)
            }
        }

        super.addView(child, index, params)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Applies the recorded selection again after inflation. The guard stops the tracker from
        // treating this as a user change.
        if (checkedId != NO_ID) {
            protectFromCheckedChange = true
            setCheckedStateForView(checkedId, true)
            protectFromCheckedChange = false
            setCheckedId(checkedId)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        children.forEach { it.isEnabled = enabled }
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener) {
        // Kept only for forwarding, so the internal radio-tracking listener stays installed.
        passThroughListener?.onHierarchyChangeListener = listener
    }

    //region INNER CLASS
    /**
     * Registers the checked state tracker on radio button children and forwards hierarchy
     * events to the client-provided listener.
     */
    private inner class PassThroughHierarchyChangeListener : OnHierarchyChangeListener {
        var onHierarchyChangeListener: OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@ImageSelectorRadioGroup && child is RadioImageSelectorButton) {
                // The group tracks selection by id and finds views with findViewById, so each
                // radio child needs one.
                if (child.id == NO_ID) {
                    child.id = generateViewId()
                }
                childOnCheckedChangeListener?.let {
                    child.addOnCheckChangeListener(it)
                }
            }
            onHierarchyChangeListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@ImageSelectorRadioGroup && child is RadioImageSelectorButton) {
                childOnCheckedChangeListener?.let {
                    child.removeOnCheckChangeListener(it)
                }
            }
            onHierarchyChangeListener?.onChildViewRemoved(parent, child)
        }
    }

    /**
     * Internally tracks the currently checked radio button id.
     */
    private inner class CheckedStateTracker : CheckableImageSelectorButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            // prevents from infinite recursion
            if (protectFromCheckedChange) {
                return
            }
            // Example: A is recorded and B is clicked. B notifies, A is unchecked under the guard
            // so A's own callback returns early, and B's id becomes checkedId.
            protectFromCheckedChange = true
            if (checkedId != NO_ID) {
                setCheckedStateForView(checkedId, false)
            }
            protectFromCheckedChange = false
            setCheckedId(view.id)
        }
    }
    //endregion
}
