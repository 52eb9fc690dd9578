/*
 * Tests of FormValidationHelpers.isArrayInputsValid on InputShapes built from real Material text
 * fields. An empty or out-of-range input fails and gets the range as its error. An input whose
 * form holder is hidden is skipped, and a hidden row is skipped only when checkForVisibleInputs is
 * set.
 */
package com.evmerex.sizebutton.utils

import android.app.Activity
import android.view.View
import com.google.android.material.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormValidationHelpersTest {
    /**
     * TextInputLayout requires a Material Components or AppCompat theme, and it throws without
     * one.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        .apply { setTheme(R.style.Theme_MaterialComponents_Light) }

    /**
     * No range is passed, and the tests expect 20 - 120 in the errors.
     */
    private fun shape(text: String, holderVisible: Boolean = true, inputVisible: Int = View.VISIBLE) = InputShape(
        TextInputLayout(activity), TextInputEditText(activity).apply { setText(text) },
        isInputFormHolderVisible = holderVisible, inputVisible = inputVisible
    )

    @Test
    fun outOfRangeAndEmptyFieldsFailWithTheRangeAsTheirError() {
        val inRange = shape("50")
        val tooHigh = shape("121")
        val empty = shape("")
        assertFalse(FormValidationHelpers.isArrayInputsValid(listOf(inRange, tooHigh, empty)))
        // The valid field gets no error, while the failing ones show the range.
        assertEquals(listOf(null, "20 - 120", "20 - 120"), listOf(inRange, tooHigh, empty).map { it.container!!.error?.toString() })
        // Both ends are allowed: 20 and 120 pass.
        assertTrue(FormValidationHelpers.isArrayInputsValid(listOf(inRange, shape("20"), shape("120"))))
    }

    @Test
    fun onlyTheShownSystemAndWhenAskedTheShownRowsAreChecked() {
        val otherSystem = shape("500", holderVisible = false)
        val hiddenRow = shape("500", inputVisible = View.GONE)
        // With the flag both inputs are skipped, so 500 passes and no error is set.
        assertTrue(FormValidationHelpers.isArrayInputsValid(listOf(otherSystem, hiddenRow), checkForVisibleInputs = true))
        assertNull(hiddenRow.container!!.error)
        // Without the flag the hidden row is checked, and 500 fails.
        assertFalse(FormValidationHelpers.isArrayInputsValid(listOf(otherSystem, hiddenRow)))
    }
}
