/*
 * Checks the form's first step across products: the measures each subject starts from, the switch
 * between metric and imperial, the fit control, the range checks on continue and which screen
 * follows. A form opened later in a test starts from what an earlier form stored, through state
 * that SizeServiceRule empties before each test.
 */
package com.evmerex.sizebutton.ui.fragments

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.ToggleButton
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.openForm
import com.evmerex.sizebutton.request
import com.evmerex.sizebutton.tapButton
import com.evmerex.sizebutton.text
import com.evmerex.sizebutton.type
import com.evmerex.sizebutton.click
import com.evmerex.sizebutton.clickStays
import com.evmerex.sizebutton.clickTo
import com.evmerex.sizebutton.error
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFormFragmentTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    @Test
    fun basicMeasuresStartFromTheDefaultsConvertUnitsAndGoOnToTheLastStep() {
        val form = openForm(tapButton("MALE_UPPER"))
        // A male adult starts at 178 cm, 75 kg and age 35.
        assertEquals(listOf("178", "75", "35"), listOf(form.text(R.id.ti_et_height_metric), form.text(R.id.ti_et_weight_metric), form.text(R.id.ti_et_age_main_metric)))

        form.findViewById<ToggleButton>(R.id.toggle_cm_in).performClick()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.form_imperial_inputs).visibility)
        // Converted and rounded: 178 cm / 2.54 = 70.1 in, which is 5 ft 10 in; 75 kg × 2.2046 =
        // 165.3 lb, which is 165.
        assertEquals(listOf("5", "10", "165"), listOf(form.text(R.id.ti_et_feet_main), form.text(R.id.ti_et_inches_main), form.text(R.id.ti_et_weight_imperial)))
        form.findViewById<ToggleButton>(R.id.toggle_cm_in).performClick()
        // Switching back gives 178 and 75 again, although 5 ft 10 in is 177.8 cm and 165 lb is
        // about 74.8 kg.
        assertEquals(listOf("178", "75"), listOf(form.text(R.id.ti_et_height_metric), form.text(R.id.ti_et_weight_metric)))

        val fit = form.findViewById<SeekBar>(R.id.sb_fit_loose_control)
        // Four presses on loose reach progress 4 and disable that button there; six presses on fit
        // bring it down to 0, and the presses past 0 change nothing.
        repeat(4) { form.click(R.id.btn_loose_controller) }
        assertEquals(4, fit.progress)
        assertTrue(!form.findViewById<Button>(R.id.btn_loose_controller).isEnabled)
        repeat(6) { form.click(R.id.btn_fit_controller) }
        assertEquals(0, fit.progress)

        // 300 is outside 140 - 210. The error shows as soon as the text changes, and continue
        // keeps the step.
        form.type(R.id.ti_et_height_metric, "300")
        assertEquals("140 - 210", form.error(R.id.til_height_metric))
        form.clickStays<MainFormFragment>(R.id.btn_main_continue)
        form.type(R.id.ti_et_height_metric, "")
        // An empty height also keeps the step and shows the same range.
        form.clickStays<MainFormFragment>(R.id.btn_main_continue)
        assertEquals("140 - 210", form.error(R.id.til_height_metric))

        form.type(R.id.ti_et_height_metric, "180")
        form.clickTo<LastStepFormFragment>(R.id.btn_main_continue)
    }

    @Test
    fun aHeightTypedInFeetAndInchesIsSent() {
        val form = openForm(tapButton("FEMALE_LOWER"))
        form.click(R.id.toggle_cm_in)
        form.type(R.id.ti_et_feet_main, "5")
        form.type(R.id.ti_et_inches_main, "9")
        form.type(R.id.ti_et_weight_imperial, "140")
        // 5 ft 9 in is sent with the whole part 69, the height in inches (5 × 12 + 9).
        val height = form.clickTo<LastStepFormFragment>(R.id.btn_main_continue).request().height!!.toFloat()
        assertEquals(69, height.toInt())
    }

    @Test
    fun reopeningAfterChildKeepsTheChildsSexAndMeasuresAndAnotherProductStartsFromItsOwn() {
        val first = openForm(tapButton("HUMAN_JACKET"))
        // A child with height 150 is stored when the step is left.
        first.findViewById<RadioGroup>(R.id.rgHuman).check(R.id.child)
        first.type(R.id.ti_et_height_metric, "150")
        first.clickTo<LastStepFormFragment>(R.id.btn_main_continue)

        val again = openForm(tapButton("HUMAN_JACKET"))
        assertEquals(R.id.child, again.findViewById<RadioGroup>(R.id.rgHuman).checkedRadioButtonId)
        // The second form keeps child and 150, and takes the child defaults of 33 kg and age 10
        // for what was not typed.
        assertEquals(listOf("150", "33", "10"), listOf(again.text(R.id.ti_et_height_metric), again.text(R.id.ti_et_weight_metric), again.text(R.id.ti_et_age_main_metric)))
        val request = again.clickTo<LastStepFormFragment>(R.id.btn_main_continue).request()
        // A child is sent as sex boy, and the weight is sent as a decimal string.
        assertEquals(listOf("boy", "33.0"), listOf(request.sex, request.weight))

        val tee = openForm(tapButton("UNISEX_TEE"))
        // Another product starts from male with its own defaults, not from the child.
        assertEquals(R.id.male, tee.findViewById<RadioGroup>(R.id.rgSex).checkedRadioButtonId)
        tee.findViewById<RadioGroup>(R.id.rgSex).check(R.id.female)
        assertEquals(listOf("165", "60"), listOf(tee.text(R.id.ti_et_height_metric), tee.text(R.id.ti_et_weight_metric)))
    }

    @Test
    fun aUnisexProductOffersMaleAndFemaleAndReloadsTheSubject() {
        val form = openForm(tapButton("UNISEX_TEE"))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.iSex).visibility)
        form.findViewById<RadioGroup>(R.id.rgSex).check(R.id.female)
        // Choosing female reloads the fields with the female defaults 165, 60 and 33.
        assertEquals(listOf("165", "60", "33"), listOf(form.text(R.id.ti_et_height_metric), form.text(R.id.ti_et_weight_metric), form.text(R.id.ti_et_age_main_metric)))
    }

    @Test
    fun aHumanProductOffersAdultAndChild() {
        val form = openForm(tapButton("HUMAN_JACKET"))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.iHuman).visibility)
        form.findViewById<RadioGroup>(R.id.rgHuman).check(R.id.child)
        assertEquals(listOf("140", "33", "10"), listOf(form.text(R.id.ti_et_height_metric), form.text(R.id.ti_et_weight_metric), form.text(R.id.ti_et_age_main_metric)))
    }

    @Test
    fun anOnlyHeightProductGoesStraightToTheResult() {
        val form = openForm(tapButton("SKI_POLES"))
        // This product hides weight but keeps age.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.ll_input_weight_metric, R.id.ll_input_age_metric).map { form.findViewById<View>(it).visibility })
        form.type(R.id.ti_et_age_main_metric, "40")
        // Its continue skips the last step, and the results screen's request carries the typed
        // age.
        assertEquals(40, form.clickTo<ResultsFragment>(R.id.btn_main_continue).request().age)
        // A new form for the same product keeps the age 40.
        assertEquals("40", openForm(tapButton("SKI_POLES")).text(R.id.ti_et_age_main_metric))
    }
}
