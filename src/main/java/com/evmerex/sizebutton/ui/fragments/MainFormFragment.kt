/*
 * Runs the first sizing form for a product. onCreate unpacks the product, user and PopupData from
 * the arguments and picks a starting sex. It then loads the starting height, weight, age and fit
 * from the shared profile for that sex, or from the product's subject data. onCreateView binds
 * parallel metric and imperial field sets, attaches range watchers, and fills the fields while the
 * init flag holds back error text and profile writes. Later edits, the unit toggle and the sex
 * picker keep the actual* fields, the shown text and the shared profile in step. Continue
 * validates the shown unit's inputs, saves them, and sends a SaveRecommendRequest to either the
 * last-step form or the results screen.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.model.Profile
import com.evmerex.sizebutton.model.SharedSexProfile
import com.evmerex.sizebutton.utils.DataExtractionUtils
import com.evmerex.sizebutton.utils.FormValidationHelpers
import com.evmerex.sizebutton.utils.InputShape
import com.evmerex.sizebutton.utils.MetricsConvertHelpers
import com.evmerex.sizequeryandroid.model.HeightImperial
import com.evmerex.sizequeryandroid.model.LimitsImperial
import com.evmerex.sizequeryandroid.model.LimitsMetric
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SubjectData
import com.evmerex.sizequeryandroid.model.SubjectDataImperial
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

class MainFormFragment : Fragment() {
    /**
     * When true (copied from data.onlyHeight), both weight rows are hidden and Continue goes
     * straight to results instead of the last-step form.
     */
    private var isOnlyHeight = false
    /**
     * Measures stored for the chosen sex. initMeasuresValues reads them before the subject data;
     * persistSharedData and the seek bar listener write them. While this is null, those writes do
     * nothing through the safe calls.
     */
    private var sexProfile: Profile? = null
    private lateinit var formInputsImperialView: View
    private lateinit var formInputsMetricView: View
    private lateinit var tilHeightMetric: TextInputLayout
    private lateinit var tiEtHeightMetric: TextInputEditText
    private lateinit var tilInchesImperial: TextInputLayout
    private lateinit var tiEtInchesImperial: TextInputEditText
    private lateinit var tilFeetImperial: TextInputLayout
    private lateinit var tiEtFeetImperial: TextInputEditText
    private lateinit var tilWeightMetric: TextInputLayout
    private lateinit var tiEtWeightMetric: TextInputEditText
    private lateinit var tilWeightImperial: TextInputLayout
    private lateinit var tiEtWeightImperial: TextInputEditText
    private lateinit var tilAgeMainMetric: TextInputLayout
    private lateinit var tiEtAgeMainMetric: TextInputEditText
    private lateinit var tilAgeMainImperial: TextInputLayout
    private lateinit var tiEtAgeMainImperial: TextInputEditText
    private lateinit var sbFitLooseControl: SeekBar
    private lateinit var btnFitter: Button
    private lateinit var btnLooser: Button
    private lateinit var tgBtnCmIn: ToggleButton
    private lateinit var btnContinue: Button
    private lateinit var tvYourMeasures: TextView
    private lateinit var llInputWeightMetric: LinearLayout
    private lateinit var llInputWeightImperial: LinearLayout
    private lateinit var llInputAgeImperial: LinearLayout
    private lateinit var llInputAgeMetric: LinearLayout
    private lateinit var ivProductImage: ImageView
    /**
     * Validation descriptors for the fields, built by handleInputsLoad. Continue filters them by
     * their type string, and entries flagged skipListener get no generic watchers.
     */
    private lateinit var inputsList: MutableCollection<InputShape>
    /**
     * Ranges taken from data.sexLimits in onCreate, before any input descriptor is built.
     */
    private lateinit var limitsMetric: LimitsMetric
    private lateinit var limitsImperial: LimitsImperial

    /**
     * Default measures for the product's sex and selectedSex; updateSubjectData refreshes them
     * whenever the sex changes.
     */
    private var subjectDataMetric: SubjectData? = null
    private var subjectDataImperial: SubjectDataImperial? = null

    private var imageProductURL: String? = null

    /**
     * Tracked measures, which can keep fractions that the fields show floored.
     * getSaveRecommendRequest prefers them over the field text whenever they are above zero.
     */
    private var actualAge: Int = 0
    private var actualWeightKg = 0f
    private var actualWeightLbs = 0f
    private var actualHeightFeet = 0f
    private var actualHeightInches = 0f
    /**
     * Feet times 12 plus inches, e.g. 5 ft and 9 in give 69. The imperial watchers and the unit
     * conversion recompute it whenever either part changes.
     */
    private var actualTotalHeightInches = 0f
    private var actualHeightCm = 0f
    /**
     * Fit level 1 to 5; the seek bar listener keeps it at progress plus one.
     */
    private var actualFitValue = 0

    /**
     * Imperial height limits flattened to inches in onCreate. currentInchesHeight is the last
     * whole-number height built from both fields, and it is compared against these limits.
     */
    private var maxInchesHeight = 0f
    private var minInchesHeight = 0f
    private var currentInchesHeight = 0

    /**
     * True while the metric field set is shown; this matches the unchecked state of the cm/in
     * toggle.
     */
    private var isMetric = true
    private var data: PopupData? = null
    private var product: String? = null
    private var user: String? = null
    /**
     * True while the code itself fills fields, so watchers skip error text and profile updates. It
     * starts true, is cleared at the end of onCreateView, and is set again around sex and unit
     * changes.
     */
    private var init = true
    /**
     * The sex sent with the request and used to pick subject data. It is null for products without
     * a picker until initSexRadioGroup copies data.sex into it.
     */
    private var selectedSex: String? = null

    /**
     * Builds the request from the shown unit. Weight and height come from the tracked values when
     * they are above zero; otherwise they are parsed from the fields. Age is always parsed from
     * its field, so that field must hold an integer. Imperial height is sent as total inches.
     */
    private fun getSaveRecommendRequest(): SaveRecommendRequest {
        return SaveRecommendRequest().also {
            it.sk = data?.sk
            it.ck = data?.ck
            it.sex = selectedSex ?: data?.sex
            it.user = user

            // Raw progress 0 to 4, one below actualFitValue.
            it.fit = sbFitLooseControl.progress
            it.w = "basic"
            if (isMetric) {
                it.age = tiEtAgeMainMetric.text.toString().toInt()
                it.weight = (if (actualWeightKg > 0) actualWeightKg else tiEtWeightMetric.text.toString().toFloat()).toString()
                it.height = (if (actualHeightCm > 0) actualHeightCm else tiEtHeightMetric.text.toString().toFloat()).toString()
                it.metricSystem = "metric"
                it.massSystem = "metric"
            } else {
                it.age = tiEtAgeMainImperial.text.toString().toInt()
                it.weight = (if (actualWeightLbs > 0) actualWeightLbs else tiEtWeightImperial.text.toString().toFloat()).toString()
                // With no tracked total, fields holding 5 and 9 give 5*12+9 = 69.0.
                it.height = (if (actualTotalHeightInches > 0) actualTotalHeightInches else (tiEtFeetImperial.text.toString().toFloat() * 12) + tiEtInchesImperial.text.toString().toFloat()).toString()
                it.metricSystem = "imperial"
                it.massSystem = "imperial"
            }
        }
    }

    /**
     * Appends one entry per field, and the entry's flag follows the current unit: metric entries
     * get isMetric and imperial entries get its negation. Weight and age entries also take their
     * row's visibility, so this must run after initInputsVisibility. Feet and inches are marked
     * skipListener and isImperialHeight because their check combines both fields.
     */
    private fun handleInputsLoad() {
        inputsList.add(InputShape(tilHeightMetric, tiEtHeightMetric, limitsMetric.height.max, limitsMetric.height.min, "metric", isMetric))
        inputsList.add(InputShape(tilFeetImperial, tiEtFeetImperial, limitsImperial.height.max.ft, limitsImperial.height.min.ft, "imperial", !isMetric, skipListener = true, isImperialHeight = true))
        inputsList.add(InputShape(tilInchesImperial, tiEtInchesImperial, limitsImperial.height.max.inX, limitsImperial.height.min.inX, "imperial", !isMetric, skipListener = true, isImperialHeight = true))

        inputsList.add(InputShape(tilWeightMetric, tiEtWeightMetric, limitsMetric.weight.max, limitsMetric.weight.min, "metric", isMetric, llInputWeightMetric.visibility))
        inputsList.add(InputShape(tilWeightImperial, tiEtWeightImperial, limitsImperial.weight.max, limitsImperial.weight.min, "imperial", !isMetric, llInputWeightImperial.visibility))
        inputsList.add(InputShape(tilAgeMainMetric, tiEtAgeMainMetric, limitsMetric.age.max, limitsMetric.age.min, "metric", isMetric, llInputAgeMetric.visibility))
        inputsList.add(InputShape(tilAgeMainImperial, tiEtAgeMainImperial, limitsImperial.age.max, limitsImperial.age.min, "imperial", !isMetric, llInputAgeImperial.visibility))
    }

    /**
     * Loads the product picture with Glide and makes the view visible only for a non-blank URL;
     * otherwise the view keeps its layout visibility.
     */
    private fun initImageView() {
        imageProductURL?.let {
            if (it.isNotBlank()) {
                Glide.with(this).load(it).into(ivProductImage)
                ivProductImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Binds the imperial fields. Select-all-on-focus lets a typed value replace the prefilled one
     * in one go.
     */
    private fun initImperialInputs(view: View) {
        tilInchesImperial = view.findViewById(R.id.til_inches_main)
        tiEtInchesImperial = view.findViewById<TextInputEditText>(R.id.ti_et_inches_main).also { it.setSelectAllOnFocus(true) }
        tilFeetImperial = view.findViewById(R.id.til_feet_main)
        tiEtFeetImperial = view.findViewById<TextInputEditText>(R.id.ti_et_feet_main).also { it.setSelectAllOnFocus(true) }
        tilWeightImperial = view.findViewById(R.id.til_weight_imperial)
        tiEtWeightImperial = view.findViewById<TextInputEditText>(R.id.ti_et_weight_imperial).also { it.setSelectAllOnFocus(true) }
        tilAgeMainImperial = view.findViewById(R.id.til_age_main_imperial)
        tiEtAgeMainImperial = view.findViewById<TextInputEditText>(R.id.ti_et_age_main_imperial).also { it.setSelectAllOnFocus(true) }
    }

    /**
     * Attaches the generic range watchers to each entry not flagged skipListener; container and
     * input must be non-null.
     */
    private fun initInputsListeners() {
        for (item in inputsList) {
            if (!item.skipListener) {
                setOnChangeTextListeners(item.container!!, item.input!!, item.max, item.min)
            }
        }
    }

    /**
     * Only-height mode hides both weight rows and the measures link, keeps the age rows visible,
     * and swaps the label resource on Continue.
     */
    private fun initInputsVisibility() {
        if (isOnlyHeight) {
            llInputWeightMetric.visibility = View.GONE
            llInputWeightImperial.visibility = View.GONE
            llInputAgeMetric.visibility = View.VISIBLE
            llInputAgeImperial.visibility = View.VISIBLE
            tvYourMeasures.visibility = View.GONE
            btnContinue.setText(R.string.buttons_recommendme)
        }
    }

    /**
     * Takes each measure from the shared profile when it holds one, else from the subject data;
     * each !! needs one of the two sources. The result is then written back to the profile.
     */
    private fun initMeasuresValues() {
        actualHeightCm = (sexProfile?.metricHeight ?: subjectDataMetric?.height)!!
        val initHeightImp: HeightImperial = (sexProfile?.imperialHeight ?: subjectDataImperial?.height)!!
        actualHeightFeet = initHeightImp.ft
        actualHeightInches = initHeightImp.inX
        // e.g. 5 ft and 9 in give 69 in total.
        actualTotalHeightInches = (actualHeightFeet * 12) + actualHeightInches

        actualWeightKg = (sexProfile?.weightMet ?: subjectDataMetric?.weight)!!
        actualWeightLbs = (sexProfile?.weightImp ?: subjectDataImperial?.weight)!!
        actualAge = (sexProfile?.age ?: subjectDataMetric?.age)!!
        actualFitValue = (sexProfile?.fit ?: subjectDataMetric?.fit)!!
        persistSharedData()
    }

    private fun initMetricInputs(view: View) {
        tilHeightMetric = view.findViewById(R.id.til_height_metric)
        tiEtHeightMetric = view.findViewById<TextInputEditText>(R.id.ti_et_height_metric).also { it.setSelectAllOnFocus(true) }
        tilWeightMetric = view.findViewById(R.id.til_weight_metric)
        tiEtWeightMetric = view.findViewById<TextInputEditText>(R.id.ti_et_weight_metric).also { it.setSelectAllOnFocus(true) }
        tilAgeMainMetric = view.findViewById(R.id.til_age_main_metric)
        tiEtAgeMainMetric = view.findViewById<TextInputEditText>(R.id.ti_et_age_main_metric).also { it.setSelectAllOnFocus(true) }
    }

    /**
     * Maps fit 1 to 5 onto progress 0 to 4, e.g. fit 3 gives progress 2. On a sex change the
     * listener is already attached, so a changed progress runs it and refreshes the fit value and
     * the step buttons.
     */
    private fun initSeekBar() {
        sbFitLooseControl.progress = actualFitValue - 1
        sbFitLooseControl.max = 4
        sbFitLooseControl.incrementProgressBy(1)
        setOnChangeSeekBarListener()
    }

    /**
     * Picks a starting sex before any view exists, so that updateSubjectData in onCreate can use
     * it. It then fetches the shared profile for the product's sex.
     */
    private fun initSelectedSex() {
        when (data?.sex) {
            "unisex" -> {
                // Reuses a sex already chosen through SharedSexProfile and falls back to "male",
                // also for a choice made on another kind of product. The choice then carries
                // across fragments.
                val initSex = if (SharedSexProfile.selectedSex == "female") "female" else "male"
                selectedSex = initSex
                SharedSexProfile.selectedSex = initSex
            }
            "human" -> {
                // "human" products keep an earlier "boy" choice and otherwise start on "male".
                val initSex = if (SharedSexProfile.selectedSex == "boy") "boy" else "male"
                selectedSex = initSex
                SharedSexProfile.selectedSex = initSex
            }
            else -> {
                // Products without a sex picker clear the choice, here and in SharedSexProfile.
                selectedSex = null
                SharedSexProfile.selectedSex = null
            }
        }
        sexProfile = SharedSexProfile.getProfile(data?.sex)
    }

    private fun initSexRadioGroup(view: View) {
        // Checks the radio button of the sex initSelectedSex picked, so the button, the sex sent
        // and the profile's measures agree.
        when (data?.sex) {
            "unisex" -> {
                // Shows the sex picker. check() runs before the listener is attached, so the
                // initial selection does not reload data.
                view.findViewById<View>(R.id.iSex).visibility = View.VISIBLE
                val rgSex = view.findViewById<RadioGroup>(R.id.rgSex).also { it.check(if (selectedSex == "female") R.id.female else R.id.male) }
                // A user change stores the new sex locally and in SharedSexProfile, refetches the
                // profile, and reloads the defaults, field text and seek bar for that sex.
                rgSex.setOnCheckedChangeListener { group, checkedId ->
                    selectedSex = if (checkedId == R.id.male) "male" else "female"
                    SharedSexProfile.selectedSex = selectedSex
                    sexProfile = SharedSexProfile.getProfile(data?.sex)
                    updateDataAndViewsOnSexChange()
                }
            }
            "human" -> {
                // Adult maps to "male" and child to "boy", matching the values initSelectedSex
                // keeps.
                view.findViewById<View>(R.id.iHuman).visibility = View.VISIBLE
                val rgHuman = view.findViewById<RadioGroup>(R.id.rgHuman).also { it.check(if (selectedSex == "boy") R.id.child else R.id.adult) }
                rgHuman.setOnCheckedChangeListener { group, checkedId ->
                    selectedSex = if (checkedId == R.id.adult) "male" else "boy"
                    SharedSexProfile.selectedSex = selectedSex
                    sexProfile = SharedSexProfile.getProfile(data?.sex)
                    updateDataAndViewsOnSexChange()
                }
            }
            else -> {
                // Without a picker, the product's own sex becomes the selected one from here on
                // and is sent with the request.
                selectedSex = data?.sex
                SharedSexProfile.selectedSex = data?.sex
            }
        }
        sexProfile = SharedSexProfile.getProfile(data?.sex)
    }

    /**
     * Binds the shared views first, then the two field sets and the sex picker. Visibility and
     * image setup run last because they use views bound above.
     */
    private fun initViews(view: View) {
        formInputsMetricView = view.findViewById(R.id.form_metric_inputs)
        formInputsImperialView = view.findViewById(R.id.form_imperial_inputs)
        llInputAgeImperial = view.findViewById(R.id.ll_input_age_imperial)
        llInputAgeMetric = view.findViewById(R.id.ll_input_age_metric)
        llInputWeightImperial = view.findViewById(R.id.ll_input_weight_imperial)
        llInputWeightMetric = view.findViewById(R.id.ll_input_weight_metric)
        tvYourMeasures = view.findViewById(R.id.tv_your_measures)
        sbFitLooseControl = view.findViewById(R.id.sb_fit_loose_control)
        btnFitter = view.findViewById(R.id.btn_fit_controller)
        btnLooser = view.findViewById(R.id.btn_loose_controller)
        tgBtnCmIn = view.findViewById(R.id.toggle_cm_in)
        btnContinue = view.findViewById(R.id.btn_main_continue)
        ivProductImage = view.findViewById(R.id.iv_product_main)

        initMetricInputs(view)
        initImperialInputs(view)
        initSexRadioGroup(view)

        initInputsVisibility()
        initImageView()
    }

    /**
     * Runs both the feet and the inches check without short-circuiting, so each field's error text
     * is refreshed. Returns true only when neither check reports an error.
     */
    private fun isImperialHeightValid(): Boolean {
        val feetValue = tiEtFeetImperial.text.toString()
        val inchesValue = tiEtInchesImperial.text.toString()
        val hasFeetErrorMessage = manageHeightFeetErrorMessage(feetValue)
        val hasInchesErrorMessage = manageHeightInchesErrorMessage(inchesValue)
        return !hasFeetErrorMessage && !hasInchesErrorMessage
    }

    /**
     * Rebuilds currentInchesHeight from the given feet text and the inches field, then tests for
     * empty feet and for a total outside the limits. While init is true an out-of-range value
     * returns false and shows no error. An in-range value clears the error on both fields.
     */
    private fun manageHeightFeetErrorMessage(value: String?): Boolean {
        val inches = tiEtInchesImperial.text.toString()
        setCurrentInches(value, inches)

        // If either text is empty, setCurrentInches leaves currentInchesHeight as it was, so the
        // limit test uses the last complete height.
        return if (value.isNullOrEmpty() || currentInchesHeight < minInchesHeight || currentInchesHeight > maxInchesHeight) {
            if (!init) {
                // Built from the rounded limits, e.g. a 4 ft 10 in to 7 ft 0 in range reads "4 ft.
                // 10 in. - 7 ft. 0 in.". It is set on both fields because the height spans them.
                val errorHeightMessage = "${limitsImperial.height.min.ft.roundToInt()} ft. ${limitsImperial.height.min.inX.roundToInt()} in. - ${limitsImperial.height.max.ft.roundToInt()} ft. ${limitsImperial.height.max.inX.roundToInt()} in."
                setInputError(tilFeetImperial, errorHeightMessage)
                setInputError(tilInchesImperial, errorHeightMessage)
                true
            } else {
                false
            }
        } else {
            setInputError(tilFeetImperial, "")
            setInputError(tilInchesImperial, "")
            false
        }
    }


    /**
     * The same check from the inches side, except that inches above 11 are also rejected: 5 ft 12
     * in is an error even though 72 in total may lie within the limits.
     */
    private fun manageHeightInchesErrorMessage(value: String?): Boolean {
        val feet = tiEtFeetImperial.text.toString()
        setCurrentInches(feet, value)

        // Emptiness is tested first, so toInt only runs on non-empty text.
        return if (value.isNullOrEmpty() || currentInchesHeight < minInchesHeight || currentInchesHeight > maxInchesHeight || value.toInt() > 11) {
            if (!init) {
                val errorHeightMessage = "${limitsImperial.height.min.ft.roundToInt()} ft. ${limitsImperial.height.min.inX.roundToInt()} in. - ${limitsImperial.height.max.ft.roundToInt()} ft. ${limitsImperial.height.max.inX.roundToInt()} in."
                setInputError(tilInchesImperial, errorHeightMessage)
                setInputError(tilFeetImperial, errorHeightMessage)
                true
            } else {
                false
            }
        } else {
            setInputError(tilInchesImperial, "")
            setInputError(tilFeetImperial, "")
            false
        }
    }

    /**
     * Hands the request, product, data and selected sex to the last-step form. It replaces this
     * fragment in fragment_container with a slide animation, and back returns here. product and
     * data must be non-null.
     */
    private fun navigateToLastStepForm() {
        val request = getSaveRecommendRequest()
        val f = LastStepFormFragment.newInstance(
            product = product!!,
            data = data!!,
            request = request,
            isFromAdvanced = false,
            selectedSex = selectedSex,
        )
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(R.id.fragment_container, f)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Only-height path: goes straight to results, using the same request and the same kind of
     * transaction.
     */
    private fun navigateToRecommend() {
        val request = getSaveRecommendRequest()
        val f = ResultsFragment.newInstance(
            product = product!!,
            request = request,
            popupData = data!!
        )
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(R.id.fragment_container, f)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Opens the detailed measures form only when there is a product and the data lists
     * measurements; otherwise the tap does nothing. On that path user and selectedSex must be
     * non-null.
     */
    private fun navigateToYourMeasuresForm() {
        if (!product.isNullOrEmpty() && data != null && !data?.measurements.isNullOrEmpty()) {
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                YourMeasuresFormFragment.newInstance(
                    product = product!!,
                    user = user!!,
                    data = data!!,
                    selectedSex = selectedSex!!,
                )
            ).addToBackStack(null).commit()
        }
    }

    /**
     * Copies each tracked measure into the shared profile. Imperial height becomes a new
     * HeightImperial built from the two tracked parts.
     */
    private fun persistSharedData() {
        sexProfile?.metricHeight = actualHeightCm
        sexProfile?.imperialHeight = HeightImperial(actualHeightFeet, actualHeightInches)
        sexProfile?.weightMet = actualWeightKg
        sexProfile?.weightImp = actualWeightLbs
        sexProfile?.fit = actualFitValue
        sexProfile?.age = actualAge
    }

    /**
     * Updates currentInchesHeight only when both parts are present, e.g. "5" and "9" give 69. Both
     * must parse as integers.
     */
    private fun setCurrentInches(feet: String?, inches: String?) {
        if (!feet.isNullOrEmpty() && !inches.isNullOrEmpty()) {
            val intFeet = feet.toInt()
            val intInches = inches.toInt()
            currentInchesHeight = (intFeet * 12) + intInches
        }
    }

    /**
     * Shows the tracked values: cm is rounded (175.5 shows 176) and the rest are floored (70.9 kg
     * shows 70). The tracked values keep their fractions.
     */
    private fun setDefaultFormValues() {
        tiEtHeightMetric.setText(actualHeightCm.roundToInt().toString())
        tiEtFeetImperial.setText(floor(actualHeightFeet).toInt().toString())
        tiEtInchesImperial.setText(floor(actualHeightInches).toInt().toString())
        tiEtWeightMetric.setText(floor(actualWeightKg).toInt().toString())
        tiEtWeightImperial.setText(floor(actualWeightLbs).toInt().toString())
        tiEtAgeMainMetric.setText(actualAge.toString())
        tiEtAgeMainImperial.setText(actualAge.toString())
    }

    /**
     * Feet and inches each get three watchers. Android calls every beforeTextChanged of a field
     * before its text changes and every afterTextChanged after it, in the order the watchers were
     * added. So the fraction saved before an edit is added to the typed whole number after it.
     */
    private fun setImperialHeightInputsListeners() {
        // FT TEXTWATCHERS AND ON FOCUS
        var intPartFt = 0
        // Local state shared by the three feet watchers.
        var decPartFt = 0.0F

        // This TextWatcher is for outputting Warn Messages
        tiEtFeetImperial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validates the new text while it is being typed.
                manageHeightFeetErrorMessage(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // This TextWatcher is for assigned the value to decPartFt variable.
        tiEtFeetImperial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Saves the split of the tracked feet before the edit, e.g. 5.0 gives int part 5
                // and fraction 0.0.
                intPartFt = actualHeightFeet.toInt()
                decPartFt = actualHeightFeet - intPartFt
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // This TextWatcher is for assigned the value to actualHeightFeet variable.
        tiEtFeetImperial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Re-validates, then rebuilds the tracked feet as the typed whole number plus the
            // saved fraction and refreshes the total. Empty text leaves the tracked values as they
            // were.
            override fun afterTextChanged(s: Editable?) {
                manageHeightFeetErrorMessage(s.toString())
                if (!s.toString().isNullOrBlank()) {
                    intPartFt = s.toString().toInt()
                    // e.g. typing 6 with fraction 0.0 and 9 tracked inches gives a total of 6*12+9
                    // = 81.
                    actualHeightFeet = intPartFt + decPartFt
                    actualTotalHeightInches = (actualHeightFeet * 12) + actualHeightInches
                }
            }
        })

        // INCHES TEXTWATCHERS AND ON FOCUS
        var intPartIn = 0
        var decPartIn = 0.0F

        // This TextWatcher is for outputting Warn Messages
        tiEtInchesImperial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                manageHeightInchesErrorMessage(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // This TextWatcher is for assigned the value to decPartIn variable.
        tiEtInchesImperial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // e.g. tracked inches of 9.5 save 9 and 0.5.
                intPartIn = actualHeightInches.toInt()
                decPartIn = actualHeightInches - intPartIn
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // This TextWatcher is for assigned the value to actualHeightInches variable.
        tiEtInchesImperial.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                manageHeightInchesErrorMessage(s.toString())
                if (!s.toString().isNullOrBlank()) {
                    intPartIn = s.toString().toInt()
                    // e.g. typing 10 with a saved fraction of 0.5 makes the tracked inches 10.5;
                    // with 5 ft the total is 60 + 10.5 = 70.5.
                    actualHeightInches = intPartIn + decPartIn
                    actualTotalHeightInches = (actualHeightFeet * 12) + actualHeightInches
                }
            }
        })

        // Re-checks the field when it loses focus, so a field left empty or out of range shows its
        // error once init is over. This replaces any earlier focus listener on the field.
        tiEtFeetImperial.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val value = (view as TextInputEditText).text.toString()
                manageHeightFeetErrorMessage(value)
            }
        }

        tiEtInchesImperial.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val value = (view as TextInputEditText).text.toString()
                manageHeightInchesErrorMessage(value)
            }
        }
    }

    /**
     * An empty message clears the layout's error.
     */
    private fun setInputError(textInputLayout: TextInputLayout, message: String) {
        textInputLayout.error = message
    }

    /**
     * Keeps the step buttons and the fit value in step with the bar. Fitter is disabled at
     * progress 0 and Looser at 4, and fit is progress plus one, which is also written to the
     * shared profile.
     */
    private fun setOnChangeSeekBarListener() {
        sbFitLooseControl.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                btnFitter.isEnabled = progress > 0
                btnLooser.isEnabled = progress < 4
                actualFitValue = progress + 1
                sexProfile?.fit = actualFitValue
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}

            override fun onStopTrackingTouch(seek: SeekBar) {}
        })
    }

    /**
     * Generic range check for one field, with inclusive limits: e.g. min 18 and max 99 reject "17"
     * with "18 - 99" and accept "99". The text must parse as an integer.
     */
    private fun setOnChangeTextListeners(
        container: TextInputLayout, input: TextInputEditText, max: Float, min: Float
    ) {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptiness is checked first, so toInt never sees an empty string.
                if (s.isNullOrEmpty() || s.toString().toInt() < min || s.toString().toInt() > max) {
                    if (!init) {
                        setInputError(
                            container,
                            "${min.roundToInt()} - ${max.roundToInt()}"
                        )
                    }
                } else {
                    // Only an in-range value the person typed updates the tracked measures and the
                    // shared profile. While the form fills its own fields (init), the other fields
                    // still hold old values, so reading them back would overwrite the new ones.
                    setInputError(container, "")
                    if (!init) updateSharedProfile()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Repeats the range check after the change, without touching the profile.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(e: Editable?) {
                val s = e.toString()
                if (s.isEmpty() || s.toInt() < min || s.toInt() > max) {
                    if (!init) {
                        setInputError(container, "${min.roundToInt()} - ${max.roundToInt()}")
                    }
                } else {
                    setInputError(container, "")
                }
            }
        })

        // Checks again when the field loses focus; assigning it replaces any earlier focus
        // listener on the field.
        val onMetricFocusListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val value = (view as TextInputEditText).text.toString()
                    if (value.isEmpty() || value.toInt() < min || value.toInt() > max) {
                        if (!init) {
                            setInputError(container, "${min.roundToInt()} - ${max.roundToInt()}")
                        }
                    } else {
                        setInputError(container, "")
                    }
                }
            }

        input.onFocusChangeListener = onMetricFocusListener
    }

    /**
     * Wires the measures link, the fit step buttons, the unit toggle and Continue.
     */
    private fun setOnClickListeners() {
        // note: adding your measures form.
        tvYourMeasures.setOnClickListener {
            navigateToYourMeasuresForm()
        }

        // note: seekbar Buttons for fit loose control
        btnFitter.setOnClickListener {
            if (sbFitLooseControl.progress < 0) {
                sbFitLooseControl.progress = 0
                return@setOnClickListener
            }
            // Steps the bar one notch toward fitter; onProgressChanged then updates the fit value
            // and the buttons.
            sbFitLooseControl.progress = sbFitLooseControl.progress - 1
        }

        // Steps one notch toward looser, where the bar's max is 4.
        btnLooser.setOnClickListener {
            if (sbFitLooseControl.progress > 4) {
                sbFitLooseControl.progress = 4
                return@setOnClickListener
            }
            sbFitLooseControl.progress = sbFitLooseControl.progress + 1
        }

        // Unchecked means metric. Values are converted into the newly shown unit before that unit
        // is made visible, while init holds back error text.
        tgBtnCmIn.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                isMetric = true
                updateInputsAndValuesOnMetricChange()
                formInputsMetricView.visibility = View.VISIBLE
                formInputsImperialView.visibility = View.GONE
            } else {
                isMetric = false
                updateInputsAndValuesOnMetricChange()
                formInputsMetricView.visibility = View.GONE
                formInputsImperialView.visibility = View.VISIBLE
            }
            // Appends entries built with the new unit flag.
            handleInputsLoad()
        }

        // note: continue button
        btnContinue.setOnClickListener {
            // Validates only the shown unit's entries. On success it saves the profile and leaves
            // for the last-step form, or for results in only-height mode; invalid input keeps the
            // user on this form.
            val isInputsValid = if (!isMetric) {
                // The imperial height fields are excluded here and checked by isImperialHeightValid.
                FormValidationHelpers.isArrayInputsValid(inputsList.filter { it.type == "imperial" && !it.isImperialHeight }, true) && isImperialHeightValid()
            } else {
                FormValidationHelpers.isArrayInputsValid(inputsList.filter { it.type == "metric" }, true)
            }
            if (isInputsValid) {
                persistSharedData()
                if (!isOnlyHeight) {
                    navigateToLastStepForm()
                } else {
                    navigateToRecommend()
                }
            }
        }
    }

    /**
     * Reloads subject data, measures, field text and seek bar for the new sex with init set. This
     * way the refill shows no errors and does not read half-filled fields back into the profile.
     */
    private fun updateDataAndViewsOnSexChange() {
        init = true
        updateSubjectData()
        initMeasuresValues()
        setDefaultFormValues()
        initSeekBar()
        init = false
    }

    /**
     * Converts height into the unit named by type. "imperial" reads the cm field when it is
     * non-blank and splits its total inches into feet and inches. "metric" derives cm from the
     * tracked feet and inches, which the text watchers keep current, rather than from the fields.
     */
    private fun updateHeightInputsAndValues(type: String) {
        when (type) {
            "imperial" -> {
                val actualHeightCm = tiEtHeightMetric.text.toString()
                if (!actualHeightCm.isNullOrBlank()) {
                    this.actualHeightCm = actualHeightCm.toFloat()
                }
                actualTotalHeightInches = MetricsConvertHelpers.getTotalInchesFromCm(this.actualHeightCm)
                actualHeightFeet = MetricsConvertHelpers.getImperialFromTotalInches(actualTotalHeightInches).ft
                actualHeightInches = MetricsConvertHelpers.getImperialFromTotalInches(actualTotalHeightInches).inX
                // These setText calls run the feet and inches watchers, which add back each part's
                // fraction saved before the edit, so the tracked parts keep their converted
                // values.
                tiEtFeetImperial.setText(floor(actualHeightFeet).toInt().toString())
                tiEtInchesImperial.setText(floor(actualHeightInches).toInt().toString())
            }
            "metric" -> {
                val height = HeightImperial(actualHeightFeet, actualHeightInches)
                actualTotalHeightInches = MetricsConvertHelpers.getTotalInchesFromImperial(height)

                actualHeightCm = MetricsConvertHelpers.fromFeetInchesToCm(actualHeightFeet, actualHeightInches)
                tiEtHeightMetric.setText(floor(actualHeightCm).toInt().toString())
            }
        }
    }

    /**
     * Converts weight the same way. The shown field's whole number is combined with getDecimalPart
     * of the tracked value (taken as abs for kg), then converted and shown floored in the other
     * unit.
     */
    private fun updateInputsAndValues(type: String) {
        when (type) {
            "imperial" -> {
                val actualWeightKg = tiEtWeightMetric.text.toString()
                if (!actualWeightKg.isNullOrBlank()) {
                    this.actualWeightKg = actualWeightKg.toFloat() + abs(MetricsConvertHelpers.getDecimalPart(
                        this.actualWeightKg))
                }
                actualWeightLbs = MetricsConvertHelpers.fromKgToPounds(this.actualWeightKg)
                tiEtWeightImperial.setText(floor(actualWeightLbs).toInt().toString())
            }
            "metric" -> {
                val actualWeightLbs = tiEtWeightImperial.text.toString()
                if (!actualWeightLbs.isNullOrBlank()) {
                    this.actualWeightLbs = actualWeightLbs.toFloat() + MetricsConvertHelpers.getDecimalPart(
                        this.actualWeightLbs)
                }
                actualWeightKg = MetricsConvertHelpers.fromPoundsToKgs(this.actualWeightLbs)
                tiEtWeightMetric.setText(floor(actualWeightKg).toInt().toString())
            }
        }
    }

    /**
     * Runs both conversions with init set, so their setText calls neither show errors nor update
     * the profile.
     */
    private fun updateInputsAndValuesOnMetricChange() {
        init = true
        when (isMetric) {
            true -> {
                updateHeightInputsAndValues("metric")
                updateInputsAndValues("metric")
            }

            else -> {
                updateHeightInputsAndValues("imperial")
                updateInputsAndValues("imperial")
            }
        }
        init = false
    }

    /**
     * Reads the shown unit's non-empty fields into the tracked values and saves them; an empty
     * field leaves its value unchanged. The other unit's values stay as they are until the next
     * toggle converts them.
     */
    private fun updateSharedProfile() {
        if (isMetric) {
            if (tiEtAgeMainMetric.text.toString().isNotEmpty()) {
                actualAge = tiEtAgeMainMetric.text.toString().toInt()
            }
            if (tiEtWeightMetric.text.toString().isNotEmpty()) {
                actualWeightKg = tiEtWeightMetric.text.toString().toFloat()
            }
            if (tiEtHeightMetric.text.toString().isNotEmpty()) {
                actualHeightCm = tiEtHeightMetric.text.toString().toFloat()
            }
        } else {
            if (tiEtAgeMainImperial.text.toString().isNotEmpty()) {
                actualAge = tiEtAgeMainImperial.text.toString().toInt()
            }
            if (tiEtWeightImperial.text.toString().isNotEmpty()) {
                actualWeightLbs = tiEtWeightImperial.text.toString().toFloat()
            }
            if (tiEtFeetImperial.text.toString().isNotEmpty()) {
                actualHeightFeet = tiEtFeetImperial.text.toString().toFloat()
            }
            if (tiEtInchesImperial.text.toString().isNotEmpty()) {
                actualHeightInches = tiEtInchesImperial.text.toString().toFloat()
            }
        }
        persistSharedData()
    }

    /**
     * Picks the metric and imperial defaults for the product's sex and selectedSex. data.data,
     * both data sets and data.sex must be non-null.
     */
    private fun updateSubjectData() {
        subjectDataMetric = DataExtractionUtils.getSubjectDataBySex(data?.data?.dataMetric!!, data?.sex!!, selectedSex)
        subjectDataImperial = DataExtractionUtils.getSubjectDataBySex(data?.data?.dataImperial!!, data?.sex!!, selectedSex)
    }

    /**
     * Order matters here. Limits and sex come first, updateSubjectData needs the sex, and
     * initMeasuresValues needs both the profile and the subject data. The argument keys match
     * those written by newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            product = it.getString("ARG_PRODUCT")
            data = Gson().fromJson(it.getString("ARG_DATA"), PopupData::class.java)
            user = it.getString("ARG_USER")
        }

        inputsList = mutableListOf()
        limitsImperial = data?.sexLimits!!.imperial
        limitsMetric = data?.sexLimits!!.metric

        initSelectedSex()
        updateSubjectData()
        isOnlyHeight = data?.onlyHeight!!
        // e.g. 4 ft 10 in gives 58 in.
        minInchesHeight = (limitsImperial.height.min.ft * 12) + limitsImperial.height.min.inX
        maxInchesHeight = (limitsImperial.height.max.ft * 12) + limitsImperial.height.max.inX
        // Truncated to whole inches, e.g. 69.5 gives 69.
        currentInchesHeight = ((subjectDataImperial?.height!!.ft * 12) + subjectDataImperial?.height!!.inX).toInt()
        imageProductURL = data?.image

        initMeasuresValues()
    }

    /**
     * Builds the view in dependency order. Views and visibility come first, then click handlers
     * and the seek bar, then the inputs list that initInputsListeners walks, then the imperial
     * watchers, and finally the default text. init is cleared last, so only later edits show
     * errors.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_form, container, false)

        initViews(view)
        setOnClickListeners()
        initSeekBar()
        handleInputsLoad()
        initInputsListeners()
        setImperialHeightInputsListeners()
        // Runs after the listeners are attached, so each setText fires them. A valid value still
        // clears the error; the error text and the profile update are held back by init.
        setDefaultFormValues()

        init = false
        return view
    }

    /**
     * Stores PopupData as Gson JSON, plus the product and user, under the keys that onCreate
     * reads.
     */
    companion object {
        @JvmStatic
        fun newInstance(product: String, user: String, data: PopupData) =
            MainFormFragment().apply {
                arguments = Bundle().apply {
                    val json = Gson().toJson(data)
                    putString("ARG_DATA", json)
                    putString("ARG_PRODUCT", product)
                    putString("ARG_USER", user)
                }
            }
    }
}
