/*
 * Robolectric tests of the advanced-measures step of the size form. They check which measure rows
 * show for a product, the values a profile fills in, and the range errors in cm and in feet and
 * inches that keep the form from moving on. They also check how the values are converted when they
 * are sent, and how the sex and age switches load another profile's values into the form.
 */
package com.evmerex.sizebutton.ui.fragments

import android.view.View
import android.widget.RadioGroup
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.click
import com.evmerex.sizebutton.clickStays
import com.evmerex.sizebutton.clickTo
import com.evmerex.sizebutton.error
import com.evmerex.sizebutton.openForm
import com.evmerex.sizebutton.request
import com.evmerex.sizebutton.tapButton
import com.evmerex.sizebutton.text
import com.evmerex.sizebutton.type
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YourMeasuresFormFragmentTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    @Test
    fun advancedMeasuresShowTheProductsMeasurementsCheckThemAndGoOnToTheLastStep() {
        val form = openForm(tapButton("MALE_UPPER"))
        // Opening the advanced measures, going back, and opening them again checks that the switch
        // works both ways.
        form.clickTo<YourMeasuresFormFragment>(R.id.tv_your_measures)
        form.clickTo<MainFormFragment>(R.id.tv_to_basic_measures)
        form.clickTo<YourMeasuresFormFragment>(R.id.tv_your_measures)

        val rows = listOf(R.id.ll_height_input_metric, R.id.ll_chest_input_imperial, R.id.ll_waist_input_metric, R.id.ll_hips_input_metric, R.id.ll_hips_input_imperial)
        // For MALE_UPPER only the height, chest and waist rows show; the hips rows of both systems
        // are gone, and a row's visibility does not follow the unit shown.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), rows.map { form.findViewById<View>(it).visibility })
        // The profile fills in 178 cm, 98 cm and 86 cm.
        assertEquals(listOf("178", "98", "86"), listOf(R.id.ti_et_height_measures_metric, R.id.ti_et_chest_measures_metric, R.id.ti_et_waist_measures_metric).map { form.text(it) })

        form.type(R.id.ti_et_chest_measures_metric, "300")
        // 300 is outside 70 to 140, and the field's error shows that range.
        assertEquals("70 - 140", form.error(R.id.til_chest_measures_metric))
        form.clickStays<YourMeasuresFormFragment>(R.id.btn_measures_continue)
        form.type(R.id.ti_et_chest_measures_metric, "100")

        // Toggling converts the shown values: 178 cm is 70.08 in, which is 5 ft 10 in, and the 100
        // cm chest is 39 in.
        form.click(R.id.toggle_cm_in)
        assertEquals(listOf("5", "10", "39"), listOf(R.id.ti_et_measures_feet, R.id.ti_et_measures_inches, R.id.ti_et_chest_measures_imperial).map { form.text(it) })
        form.type(R.id.ti_et_measures_inches, "12")
        // 12 inches is rejected, and the error gives the height range in feet and inches.
        assertEquals("4 ft. 7 in. - 6 ft. 11 in.", form.error(R.id.til_measures_inches))
        form.clickStays<YourMeasuresFormFragment>(R.id.btn_measures_continue)

        form.type(R.id.ti_et_measures_inches, "9")
        val request = form.clickTo<LastStepFormFragment>(R.id.btn_measures_continue).request()
        // Chest and waist are sent in inches without rounding, 100 / 2.54 and 86 / 2.54, although
        // the field shows 39.
        assertEquals(listOf(100 / 2.54f, 86 / 2.54f), listOf(request.chest!!.toFloat(), request.waist!!.toFloat()))
        // After the advanced measures the last step hides its male chest and waist selectors.
        assertEquals(View.GONE, form.findViewById<View>(R.id.ll_chest_male_selector).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.ll_waist_male_selector).visibility)
    }

    @Test
    fun aHeightTypedInFeetAndInchesIsSent() {
        val form = openForm(tapButton("FEMALE_LOWER"))
        form.clickTo<YourMeasuresFormFragment>(R.id.tv_your_measures)
        form.click(R.id.toggle_cm_in)
        form.type(R.id.ti_et_measures_feet, "5")
        form.type(R.id.ti_et_measures_inches, "9")
        val height = form.clickTo<LastStepFormFragment>(R.id.btn_measures_continue).request().height!!.toFloat()
        // 5 ft 9 in goes out as 69 inches (5 × 12 + 9).
        assertEquals(69, height.toInt())
    }

    @Test
    fun theSexAndAgeSwitchesLoadThatProfilesMeasures() {
        val tee = openForm(tapButton("UNISEX_TEE"))
        tee.clickTo<YourMeasuresFormFragment>(R.id.tv_your_measures)
        tee.findViewById<RadioGroup>(R.id.rgSex).check(R.id.female)
        // Checking female loads that profile's values, 165 and 90, in place of the shown ones.
        assertEquals(listOf("165", "90"), listOf(tee.text(R.id.ti_et_height_measures_metric), tee.text(R.id.ti_et_chest_measures_metric)))

        val jacket = openForm(tapButton("HUMAN_JACKET"))
        jacket.clickTo<YourMeasuresFormFragment>(R.id.tv_your_measures)
        jacket.findViewById<RadioGroup>(R.id.rgHuman).check(R.id.child)
        assertEquals(listOf("140", "68"), listOf(jacket.text(R.id.ti_et_height_measures_metric), jacket.text(R.id.ti_et_chest_measures_metric)))
        val request = jacket.clickTo<LastStepFormFragment>(R.id.btn_measures_continue).request()
        // The child switch sends the sex as boy, and sends the height and chest as strings with
        // one decimal.
        assertEquals(listOf("boy", "140.0", "68.0"), listOf(request.sex, request.height, request.chest))
    }
}
