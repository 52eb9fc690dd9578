/*
 * Collects a body-measure form (height, chest, waist, hips) in centimetres or in feet and inches,
 * plus a fit level, and passes the result on as a SaveRecommendRequest. newInstance packs the
 * arguments, with PopupData as Gson JSON; onCreate decodes them, picks limits and subject defaults
 * for the selected sex and seeds each measure from the shared sex profile or those defaults.
 * onCreateView must follow, because it binds views, builds the InputShape list from the limits and
 * fills the fields from those values. Float fields hold every measure in both systems and mirror
 * into the shared Profile through persistSharedData, while text watchers, the unit toggle and the
 * sex radio groups keep fields, floats and profile in step. The init flag is set whenever code
 * refills fields, which silences range errors and profile writes.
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

import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Keeps each measure in both unit systems as Float fields next to the text fields. The text shows
 * whole numbers while the Float fields keep fractions, so switching units converts from the stored
 * value rather than only from the rounded text.
 */
class YourMeasuresFormFragment: Fragment() {
    private var product: String? = null
    /**
     * Decoded from the JSON argument in onCreate. onCreate dereferences its measurements and
     * sexLimits with !!, so a bundle without usable ARG_DATA throws there.
     */
    private var data: PopupData? = null
    private var imageProductURL: String? = null;
    private var user: String? = null

    /**
     * Defaults for the selected sex, refreshed by updateSubjectData; they seed a measure only
     * where sexProfile holds no value for it.
     */
    private var subjectDataMetric: SubjectData? = null
    private var subjectDataImperial: SubjectDataImperial? = null
    /**
     * Shared profile object from SharedSexProfile for data.sex. persistSharedData and the seek bar
     * listener write into it, so edits are kept in that object rather than only in this fragment.
     */
    private var sexProfile: Profile? = null

    private lateinit var limitsImperial: LimitsImperial
    private lateinit var limitsMetric: LimitsMetric;
    /**
     * InputShape entries built by handleInputsLoad. Continue filters them by type for validation,
     * and initInputsListeners attaches range watchers to entries without skipListener.
     */
    private lateinit var inputsList: MutableCollection<InputShape>;


    /**
     * Measure names such as "height", "waist", "chest" and "hips"; handleInputsLoad shows only the
     * rows named here.
     */
    private lateinit var measuresList: List<String>;
    /**
     * Height limits flattened to total inches, for example 4 ft 10 in gives 4 * 12 + 10 = 58. The
     * imperial height error checks compare currentInchesHeight against them.
     */
    private var minInchesHeight: Float = 0F;
    private var maxInchesHeight: Float = 0F;
    /**
     * Whole-inch height from the two imperial fields. setCurrentInches updates it only when both
     * fields hold text, so while one is empty it keeps the last complete value.
     */
    private var currentInchesHeight: Int = 0;

    /**
     * "male", "female" or "boy" for the unisex and human groups, otherwise data.sex itself. It
     * selects subject defaults and is sent in the request.
     */
    private var selectedSex: String? = null;




    /**
     * Which unit form is showing; the toggle's unchecked state means metric.
     */
    private var isMetric: Boolean = true;
    /**
     * True while code fills fields. During that time the text and focus listeners skip range
     * messages and profile writes. It starts true so the first fill in onCreateView stays silent,
     * and onCreateView clears it at the end.
     */
    private var init: Boolean = true;

    /**
     * Imperial height as one number of inches (feet * 12 + inches); imperial requests send this as
     * the height.
     */
    private var heightTotalInches = 0F;

    /**
     * Values in centimetres; they can carry fractions from unit conversion.
     */
    private var heightCm = 0F;
    private var chestCm = 0F;
    private var waistCm = 0F;
    private var hipsCm = 0F;

    /**
     * Values in inches (feet for heightFeet). They can hold fractions after a conversion from
     * centimetres, and the feet and inch watchers keep that fraction when a whole number is typed.
     */
    private var heightFeet = 0F;
    private var heightInches= 0F;
    private var chestInches = 0F;
    private var waistInches = 0F;
    private var hipsInches = 0F;


    /**
     * One container per unit form; the toggle shows one and hides the other.
     */
    private lateinit var formMeasuresImperialView: View;
    private lateinit var formMeasuresMetricView: View;
    /**
     * One row per measure in each form. handleInputsLoad hides them all, then shows the measures
     * listed in measuresList.
     */
    private lateinit var llHeightInputMetric: LinearLayout;
    private lateinit var llChestInputMetric: LinearLayout;
    private lateinit var llWaistInputMetric: LinearLayout;
    private lateinit var llHipsInputMetric: LinearLayout;




    private lateinit var llHeightInputImperial: LinearLayout;
    private lateinit var llChestInputImperial: LinearLayout;
    private lateinit var llWaistInputImperial: LinearLayout;
    private lateinit var llHipsInputImperial: LinearLayout;


    /**
     * Each measure pairs a TextInputLayout, which shows the range message, with the edit text
     * inside it.
     */
    private lateinit var tilHeightMetric: TextInputLayout;
    private lateinit var tiEtHeightMetric: TextInputEditText;

    private lateinit var tilChestMetric: TextInputLayout;
    private lateinit var tiEtChestMetric: TextInputEditText;


    private lateinit var tilWaistMetric: TextInputLayout;
    private lateinit var tiEtWaistMetric: TextInputEditText;

    private lateinit var tilHipsMetric: TextInputLayout;
    private lateinit var tiEtHipsMetric: TextInputEditText;



    /**
     * Imperial height is split into a feet field and an inches field, and the two are checked
     * together as total inches.
     */
    private lateinit var tilHeightFeetImperial: TextInputLayout;
    private lateinit var tiEtHeightFeetImperial: TextInputEditText;
    private lateinit var tilHeightInchesImperial: TextInputLayout;
    private lateinit var tiEtHeightInchesImperial: TextInputEditText;

    private lateinit var tilChestImperial: TextInputLayout;
    private lateinit var tiEtChestImperial: TextInputEditText;

    private lateinit var tilWaistImperial: TextInputLayout;
    private lateinit var tiEtWaistImperial: TextInputEditText;

    private lateinit var tilHipsImperial: TextInputLayout;
    private lateinit var tiEtHipsImperial: TextInputEditText;



    /**
     * Fit control with progress 0 to 4; the two buttons step it down and up by one.
     */
    private lateinit var sbFitLooseControl: SeekBar;
    private lateinit var btnFitter: Button;
    private lateinit var btnLooser: Button;

    /**
     * Checked means imperial, unchecked means metric.
     */
    private lateinit var tgBtnCmIn: ToggleButton;

    private lateinit var tvBackToBasic: TextView;

    private lateinit var btnContinue: Button;

    private lateinit var ivProductImage: ImageView;

    companion object {
        /**
         * Packs the arguments into the fragment's Bundle. PopupData goes in as a Gson JSON string
         * and is decoded again in onCreate, so it has to survive a Gson round trip.
         */
        @JvmStatic
        fun newInstance(product: String, user: String, data: PopupData, selectedSex: String): YourMeasuresFormFragment {

            val fragment: YourMeasuresFormFragment = YourMeasuresFormFragment()
            val args: Bundle = Bundle()
            args.putString("ARG_PRODUCT", product)
            args.putString("ARG_DATA", Gson().toJson(data))
            args.putString("ARG_USER", user);
            args.putString("ARG_SELECTED_SEX", selectedSex);
            fragment.arguments = args

            return fragment;
        }
    }

    /**
     * The steps run in a fixed order. Arguments come first, then limits and subject defaults, then
     * the sex choice (which loads sexProfile), then initMeasuresValues, which reads both
     * sexProfile and the subject defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle? = arguments


        if (args != null) {
            product = args.getString("ARG_PRODUCT");
            data = Gson().fromJson(
                args.getString("ARG_DATA"),
                PopupData::class.java
            );
            user = args.getString("ARG_USER");

            // A missing or blank sex argument leaves selectedSex null.
            if (!args.getString("ARG_SELECTED_SEX").isNullOrBlank()) {
                selectedSex = args.getString("ARG_SELECTED_SEX");
            }
        }

        // These !! assertions throw when data, its measurements or its sexLimits are null.
        measuresList = data?.measurements!!
        limitsImperial = data?.sexLimits!!.imperial
        limitsMetric = data?.sexLimits!!.metric

        inputsList = mutableListOf();

        // Runs with selectedSex as read from the arguments, before initSelectedSex can replace it
        // from SharedSexProfile.
        updateSubjectData();

        // Example: min 4 ft 10 in becomes 58 and max 6 ft 6 in becomes 78 total inches.
        minInchesHeight = limitsImperial.height.min.ft * 12 + limitsImperial.height.min.inX;
        maxInchesHeight =  limitsImperial.height.max.ft * 12 + limitsImperial.height.max.inX;
        // Truncated to whole inches, for example 5 ft 9.6 in gives 69.6 and then 69.
        currentInchesHeight = (subjectDataImperial?.height?.ft!! * 12 + subjectDataImperial?.height?.inX!!).toInt();
        imageProductURL = data?.image;

        // Must come before initMeasuresValues, because it sets the sexProfile that
        // initMeasuresValues reads first.
        initSelectedSex();

        initMeasuresValues();

    }

    /**
     * Views must be bound before listeners, the seek bar and the input list can use them.
     * handleInputsLoad fills inputsList before initInputsListeners reads it. The fields are filled
     * last while init is still true, so the first fill shows no range messages and writes nothing
     * to the profile. init is cleared only after that.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.fragment_your_measures_form, container, false);

        initViews(view);

        setOnClickListeners();

        initSeekBar();

        handleInputsLoad();

        initInputsListeners();

        setImperialHeightInputsListeners();

        setDefaultFormValues();

        init = false;

        return view;
    }

    /**
     * initSexRadioGroup runs first and can set selectedSex and sexProfile. initImageView runs last
     * because it needs ivProductImage bound.
     */
    private fun initViews(view: View) {
        sbFitLooseControl = view.findViewById(R.id.sb_fit_loose_control);
        btnFitter = view.findViewById(R.id.btn_fit_controller);
        btnLooser = view.findViewById(R.id.btn_loose_controller)
        tgBtnCmIn = view.findViewById(R.id.toggle_cm_in);
        tvBackToBasic = view.findViewById(R.id.tv_to_basic_measures)
        btnContinue = view.findViewById(R.id.btn_measures_continue);
        ivProductImage = view.findViewById(R.id.iv_product_measures);

        initSexRadioGroup(view);

        initMetricViews(view);

        initImperialViews(view);

        initMetricInputs(view);

        initImperialInputs(view);

        initImageView();

    }

    /**
     * When the URL is null or blank the image view keeps its layout visibility. Glide loads the
     * image asynchronously into the view.
     */
    private fun initImageView() {
        if (!imageProductURL.isNullOrBlank()) {
            Glide.with(this).load(imageProductURL).into(ivProductImage);
            ivProductImage.visibility = View.VISIBLE;
        }

    }

    private fun initSeekBar() {
        // The fit (1 to 5), saved or else the subject's, maps onto progress 0 to 4. For example,
        // fit 3 gives progress 2.
        sbFitLooseControl.progress = (sexProfile?.fit ?: subjectDataMetric!!.fit) - 1
        sbFitLooseControl.max = 4;
        sbFitLooseControl.incrementProgressBy(1);
        // setOnSeekBarChangeListener replaces any earlier listener, so a later call from
        // updateDataAndViewsOnSexChange leaves one listener attached.
        setOnChangeSeekBarListener();
    }

    private fun initMetricViews(view: View) {
        formMeasuresMetricView = view.findViewById(R.id.form_measures_metric_inputs)
        llHeightInputMetric = view.findViewById(R.id.ll_height_input_metric)
        llChestInputMetric = view.findViewById(R.id.ll_chest_input_metric)
        llWaistInputMetric = view.findViewById(R.id.ll_waist_input_metric)
        llHipsInputMetric = view.findViewById(R.id.ll_hips_input_metric)
    }

    private fun initImperialViews(view: View) {
        formMeasuresImperialView = view.findViewById(R.id.form_measures_imperial_inputs)
        llHeightInputImperial = view.findViewById(R.id.ll_height_input_imperial)
        llChestInputImperial = view.findViewById(R.id.ll_chest_input_imperial)
        llWaistInputImperial = view.findViewById(R.id.ll_waist_input_imperial)
        llHipsInputImperial = view.findViewById(R.id.ll_hips_input_imperial)
    }



    /**
     * setSelectAllOnFocus lets a tap replace the prefilled value instead of appending digits to
     * it.
     */
    private fun initMetricInputs(view: View) {
        tilHeightMetric = view.findViewById(R.id.til_height_measures_metric);
        tiEtHeightMetric = view.findViewById(R.id.ti_et_height_measures_metric);
        tiEtHeightMetric.setSelectAllOnFocus(true)

        tilChestMetric = view.findViewById(R.id.til_chest_measures_metric);
        tiEtChestMetric = view.findViewById(R.id.ti_et_chest_measures_metric);
        tiEtChestMetric.setSelectAllOnFocus(true);

        tilWaistMetric = view.findViewById(R.id.til_waist_measures_metric);
        tiEtWaistMetric = view.findViewById(R.id.ti_et_waist_measures_metric);
        tiEtWaistMetric.setSelectAllOnFocus(true)

        tilHipsMetric = view.findViewById(R.id.til_hips_measures_metric);
        tiEtHipsMetric = view.findViewById(R.id.ti_et_hips_measures_metric)
        tiEtHipsMetric.setSelectAllOnFocus(true)
    }

    private fun initImperialInputs(view: View) {
        tilHeightFeetImperial = view.findViewById(R.id.til_measures_feet);
        tiEtHeightFeetImperial = view.findViewById(R.id.ti_et_measures_feet);
        tiEtHeightFeetImperial.setSelectAllOnFocus(true);

        tilHeightInchesImperial = view.findViewById(R.id.til_measures_inches);
        tiEtHeightInchesImperial = view.findViewById(R.id.ti_et_measures_inches);
        tiEtHeightInchesImperial.setSelectAllOnFocus(true)

        tilChestImperial = view.findViewById(R.id.til_chest_measures_imperial);
        tiEtChestImperial = view.findViewById(R.id.ti_et_chest_measures_imperial)
        tiEtChestImperial.setSelectAllOnFocus(true)

        tilWaistImperial = view.findViewById(R.id.til_waist_measures_imperial);
        tiEtWaistImperial = view.findViewById(R.id.ti_et_waist_measures_imperial)
        tiEtWaistImperial.setSelectAllOnFocus(true)

        tilHipsImperial = view.findViewById(R.id.til_hips_measures_imperial)
        tiEtHipsImperial = view.findViewById(R.id.ti_et_hips_measures_imperial);
        tiEtHipsImperial.setSelectAllOnFocus(true);
    }


    /**
     * Imperial height entries are marked skipListener and get no single-field range watcher. Their
     * range is checked as combined inches by the watchers in setImperialHeightInputsListeners.
     */
    private fun initInputsListeners() {
        for (input: InputShape in inputsList) {
            if (!input.skipListener) setOnChangeTextListeners(input.container!!, input.input!!, input.max, input.min);
        }
    }

    /**
     * Each value takes the shared profile's saved value first and falls back to the subject
     * defaults. A fallback's !! throws only when the profile also lacks that value. Example: with
     * heightFeet 5 and heightInches 9, heightTotalInches is 69. The result is written back to the
     * profile at once, so the profile then holds a full set.
     */
    private fun initMeasuresValues() {
        heightCm = sexProfile?.metricHeight ?: subjectDataMetric?.height!!;
        heightFeet = sexProfile?.imperialHeight?.ft ?: subjectDataImperial?.height!!.ft;
        heightInches = sexProfile?.imperialHeight?.inX ?: subjectDataImperial?.height!!.inX;
        heightTotalInches = heightFeet * 12 + heightInches;

        chestCm = sexProfile?.chestMet ?: subjectDataMetric?.chest!!;
        chestInches = sexProfile?.chestImp ?: subjectDataImperial?.chest!!;

        waistCm = sexProfile?.waistMet ?: subjectDataMetric?.waist!!;
        waistInches = sexProfile?.waistImp ?: subjectDataImperial?.waist!!;

        hipsCm = sexProfile?.hipsMet ?: subjectDataMetric?.hips!!;
        hipsInches = sexProfile?.hipsImp ?: subjectDataImperial?.hips!!;

        persistSharedData();

    }

    /**
     * For "unisex" and "human" data, a selection already stored in SharedSexProfile wins over the
     * argument, with "male" or "boy" as the default. For any other sex the shared selection is
     * cleared. The profile is then fetched by data.sex.
     */
    private fun initSelectedSex(){
        if (data?.sex == "unisex"){
            selectedSex = SharedSexProfile.selectedSex ?: "male";
            SharedSexProfile.selectedSex = selectedSex;
        } else if (data?.sex == "human") {
            selectedSex = SharedSexProfile.selectedSex ?: "boy";
            SharedSexProfile.selectedSex = selectedSex;
        } else {
            selectedSex = null;
            SharedSexProfile.selectedSex = null;
        }

        sexProfile = SharedSexProfile.getProfile(data?.sex);


    }

    /**
     * Shows the unisex group (male or female) or the human group (adult or child). Adult maps to
     * "male" and child to "boy". Any other sex leaves both groups hidden.
     */
    private fun initSexRadioGroup(view: View){
        if (data?.sex == "unisex"){
            val sexContainer: View = view.findViewById(R.id.iSex);
            sexContainer.visibility = View.VISIBLE;

            val rgSex: RadioGroup = view.findViewById(R.id.rgSex);

            // With no selection yet, the first button is checked and its value is stored in
            // SharedSexProfile.
            if (selectedSex.isNullOrEmpty()) {
                rgSex.check(R.id.male);
                selectedSex = "male";
                SharedSexProfile.selectedSex = selectedSex;
            } else {
                // A stored value not listed here checks no button.
                when (selectedSex) {
                    "male" -> rgSex.check(R.id.male);
                    "female" -> rgSex.check(R.id.female);
                }
            }


            // Updates the shared selection, then fetches sexProfile again before
            // updateDataAndViewsOnSexChange reads it.
            rgSex.setOnCheckedChangeListener { _, id ->
                 this.selectedSex = if (id == R.id.male) "male" else "female";
                SharedSexProfile.selectedSex = selectedSex;
                sexProfile = SharedSexProfile.getProfile(data?.sex);

                updateDataAndViewsOnSexChange();
            }
        } else if (data?.sex == "human"){
            val humanContainer: View = view.findViewById(R.id.iHuman);
            humanContainer.visibility = View.VISIBLE;

            val rgHuman: RadioGroup = view.findViewById(R.id.rgHuman);


            if (selectedSex.isNullOrEmpty()) {
                rgHuman.check(R.id.adult);
                selectedSex = "male";
                SharedSexProfile.selectedSex = selectedSex;
                sexProfile = SharedSexProfile.getProfile(data?.sex);
                SharedSexProfile.selectedSex = selectedSex;

            } else {

                when (selectedSex) {
                    "male" -> rgHuman.check(R.id.adult);
                    "boy" -> rgHuman.check(R.id.child);
                }
            }

            rgHuman.setOnCheckedChangeListener { _, id ->
                selectedSex = if (id == R.id.adult) "male" else "boy";
                SharedSexProfile.selectedSex = selectedSex;
                sexProfile = SharedSexProfile.getProfile(data?.sex);
                updateDataAndViewsOnSexChange();
            }
        } else {
            // selectedSex becomes data.sex, which can be null.
            selectedSex = data?.sex;

        }

        // Fetched again after the radio groups may have changed the shared selection.
        sexProfile = SharedSexProfile.getProfile(data?.sex);


    }

    private fun setOnClickListeners(){
        tvBackToBasic.setOnClickListener { navigateToMainForm() }
        // Each tap moves progress by one step. The seek bar listener disables the button at the
        // matching end.
        btnFitter.setOnClickListener {
            if (sbFitLooseControl.progress < 0) {
                sbFitLooseControl.progress = 0;
                return@setOnClickListener
            };
            sbFitLooseControl.progress -= 1
        }
        btnLooser.setOnClickListener {
            if (sbFitLooseControl.progress > 4) {
                sbFitLooseControl.progress = 4
                return@setOnClickListener
            };
            sbFitLooseControl.progress += 1
        }

        // The values are converted into the newly shown system before the forms swap visibility.
        // handleInputsLoad then runs again for the row layout.
        tgBtnCmIn.setOnCheckedChangeListener { _, isChecked ->

            if (!isChecked) {
                this.isMetric = true;

                updateInputsAndValuesOnMetricChange();

                formMeasuresMetricView.visibility = View.VISIBLE;
                formMeasuresImperialView.visibility = View.GONE;
            } else {
                this.isMetric = false;

                updateInputsAndValuesOnMetricChange();

                formMeasuresMetricView.visibility = View.GONE;
                formMeasuresImperialView.visibility = View.VISIBLE;
            }


            handleInputsLoad();


        }

        // Only the inputs of the showing system are checked. Imperial height entries are left out
        // of the list check and are checked together by isImperialHeightValid. Because of &&, that
        // height check runs only when the other imperial inputs pass.
        btnContinue.setOnClickListener {
            val areValidForms: Boolean
            if (!isMetric) {
                val imperialInputs: MutableList<InputShape> = mutableListOf<InputShape>().apply {
                    inputsList.forEach {
                        if (it.type == "imperial" && !it.isImperialHeight) this.add(it);
                    }
                };

                areValidForms = FormValidationHelpers.isArrayInputsValid(imperialInputs, true)
                        && isImperialHeightValid()

            } else {
                val metricInputs: MutableList<InputShape> = mutableListOf<InputShape>().apply {
                    inputsList.forEach {
                        if (it.type == "metric") this.add(it);
                    }
                };
                areValidForms = FormValidationHelpers.isArrayInputsValid(metricInputs, true)
            }

            if (areValidForms) navigateToLastStepForm();
        };
    }


    /**
     * Progress 0 means the tightest fit and 4 the loosest; the buttons follow the bar's edges.
     */
    private fun setOnChangeSeekBarListener() {
        sbFitLooseControl.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {

                    // Both ends disable their button. The profile stores the fit (1 to 5).
                    btnFitter.isEnabled = progress > 0;
                    btnLooser.isEnabled = progress < 4;
                    sexProfile?.fit = progress + 1;
                }

                override fun onStartTrackingTouch(seek: SeekBar) {
                }

                override fun onStopTrackingTouch(seek: SeekBar) {

                }
            }
        )


    }



    /**
     * Attaches a range watcher and a focus-loss check to one field. An empty field counts as out
     * of range. The message is built from the rounded limits, for example min 60.4 and max 199.6
     * show "60 - 200".
     */
    private fun setOnChangeTextListeners(container: TextInputLayout, text: TextInputEditText, max: Float, min: Float) {
        text.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // toInt() throws NumberFormatException for text that is not a whole number, such
                // as "72.5", so these fields are expected to hold digits only. A valid value
                // re-reads every field of the current system into the profile, except while the
                // form refills its own fields (init).
                if(!text.isNullOrEmpty() && !(text.toString().toInt() < min) && !(text.toString().toInt() > max)) {
                    setInputError(container, "");
                    if (!init) updateSharedProfile();
                } else {
                    if (!init) setInputError(container, min.roundToInt().toString() + " - " + max.roundToInt()) ;
                }

            }

        })

        // On focus loss the same whole-number check runs again without writing to the profile, so
        // leaving an untouched empty field still shows the range.
        text.setOnFocusChangeListener {  view, hasFocus ->
            if (!hasFocus) {
                val text: String = (view as TextInputEditText).text.toString();

                if (!(text.isNullOrEmpty() ) && !(text.toInt() < min) && !(text.toInt() > max)) {
                    setInputError(container, "");
                } else {
                    if (!init) setInputError(container, min.roundToInt().toString() + " - " + max.roundToInt());
                }
            }
        }
    }

    /**
     * An empty message is how a field's error is cleared.
     */
    private fun setInputError(layout: TextInputLayout, message: String) {
        layout.error = message;
    }

    /**
     * Pops the top back-stack entry, leaving this form.
     */
    private fun navigateToMainForm(){
        requireActivity().supportFragmentManager.popBackStack();
    }

    /**
     * Fills both unit forms from the stored values. Height in cm is rounded, so 175.6 shows 176,
     * while every other field is floored, so 96.8 shows 96. Each setText fires the watchers, so
     * callers keep init true. The feet and inch watchers still run, but writing the floored value
     * back leaves heightFeet unchanged: 5.75 shows "5" and becomes 5 + 0.75 again.
     */
    private fun setDefaultFormValues() {
        tiEtHeightMetric.setText(heightCm.roundToInt().toString());

        tiEtHeightFeetImperial.setText(floor(heightFeet.toDouble()).toInt().toString());
        tiEtHeightInchesImperial.setText(floor(heightInches.toDouble()).toInt().toString());

        tiEtWaistMetric.setText(floor(waistCm.toDouble()).toInt().toString());
        tiEtWaistImperial.setText(floor(waistInches.toDouble()).toInt().toString())


        tiEtChestMetric.setText(floor(chestCm.toDouble()).toInt().toString());
        tiEtChestImperial.setText(floor(chestInches.toDouble()).toInt().toString());

        tiEtHipsMetric.setText(floor(hipsCm.toDouble()).toInt().toString());
        tiEtHipsImperial.setText(floor(hipsInches.toDouble()).toInt().toString());

    }

    /**
     * Converts chest, waist and hips into the system named by type, reading the other system's
     * fields. A non-blank field gives its number plus getDecimalPart of the stored value. A blank
     * field leaves the stored value as it is before conversion. The converted value is floored
     * into the target field.
     */
    private fun updateInputsAndValues(type: String) {
        when (type) {
            "metric" -> {
                var chestImperial = tiEtChestImperial.text.toString();
                if (!chestImperial.isNullOrBlank()) {
                    val decimalPart = MetricsConvertHelpers.getDecimalPart(chestInches);
                    chestInches = chestImperial.toFloat() + decimalPart;
                }
                chestCm = MetricsConvertHelpers.fromInchesToCm(chestInches);
                tiEtChestMetric.setText(floor(chestCm.toDouble()).toInt().toString());

                var waistImperial = tiEtWaistImperial.text.toString()
                if (!waistImperial.isNullOrBlank()) {
                    val decimalPart = MetricsConvertHelpers.getDecimalPart(waistInches);
                    waistInches = waistImperial.toFloat() + decimalPart;
                }
                waistCm = MetricsConvertHelpers.fromInchesToCm(waistInches);
                tiEtWaistMetric.setText(floor(waistCm.toDouble()).toInt().toString());

                var hipsImperial = tiEtHipsImperial.text.toString()
                if (!hipsImperial.isNullOrBlank()) {
                    val decimalPart = MetricsConvertHelpers.getDecimalPart(hipsInches);
                    hipsInches = hipsImperial.toFloat() + decimalPart;
                }
                hipsCm = MetricsConvertHelpers.fromInchesToCm(hipsInches);
                tiEtHipsMetric.setText(floor(hipsCm.toDouble()).toInt().toString());


            }

            "imperial" -> {
                // Reading the metric text here picks up any edits made while the metric form was
                // showing.
                var chestMetric: String = tiEtChestMetric.text.toString()
                if (!chestMetric.isNullOrBlank()) {
                    val decimalPart = MetricsConvertHelpers.getDecimalPart(chestCm);
                    chestCm = chestMetric.toFloat() + decimalPart;
                }
                chestInches = MetricsConvertHelpers.getTotalInchesFromCm(chestCm);
                tiEtChestImperial.setText(floor(chestInches.toDouble()).toInt().toString());

                var waistMetric: String = tiEtWaistMetric.text.toString()
                if (!waistMetric.isNullOrBlank()) {
                    val decimalPart = MetricsConvertHelpers.getDecimalPart(waistCm);
                    waistCm = waistMetric.toFloat() + decimalPart;
                }
                waistInches = MetricsConvertHelpers.getTotalInchesFromCm(waistCm);
                tiEtWaistImperial.setText(floor(waistInches.toDouble()).toInt().toString());

                var hipsMetric: String = tiEtHipsMetric.text.toString()
                if (!hipsMetric.isNullOrBlank()) {
                    val decimalPart = MetricsConvertHelpers.getDecimalPart(hipsCm);
                    hipsCm = hipsMetric.toFloat() + decimalPart;
                }
                hipsInches = MetricsConvertHelpers.getTotalInchesFromCm(hipsCm);
                tiEtHipsImperial.setText(floor(hipsInches.toDouble()).toInt().toString());

            }
        }
    }

    /**
     * "metric" converts from the stored heightFeet and heightInches, which the imperial watchers
     * already keep in step with the fields. "imperial" replaces heightCm with the metric field's
     * number, then splits the total inches into feet and inches.
     */
    private fun updateHeightInputsAndValues(type: String){

        when(type) {
            "metric" -> {
                heightTotalInches = MetricsConvertHelpers.getTotalInchesFromImperial(HeightImperial(heightFeet, heightInches));
                heightCm = MetricsConvertHelpers.fromFeetInchesToCm(heightFeet, heightInches);
                tiEtHeightMetric.setText(floor(heightCm.toDouble()).toInt().toString());

            }

            "imperial" -> {
                // A blank metric field keeps the stored heightCm.
                var heightMetric = tiEtHeightMetric.text.toString()
                if (!heightMetric.isNullOrBlank()) {
                    heightCm = heightMetric.toFloat();
                }
                heightTotalInches = MetricsConvertHelpers.getTotalInchesFromCm(heightCm);
                // The conversion is run twice, once for feet and once for inches, from the same
                // total.
                heightFeet = MetricsConvertHelpers.getImperialFromTotalInches(heightTotalInches).ft;
                heightInches = MetricsConvertHelpers.getImperialFromTotalInches(heightTotalInches).inX;
                tiEtHeightFeetImperial.setText(floor(heightFeet.toDouble()).toInt().toString());
                tiEtHeightInchesImperial.setText(floor(heightInches.toDouble()).toInt().toString());
            }
        }
    }

    /**
     * Each height field gets two watchers. The first shows range messages while typing; the second
     * updates heightFeet or heightInches and heightTotalInches after the edit. Losing focus runs
     * the check again.
     */
    private fun setImperialHeightInputsListeners() {
        tiEtHeightFeetImperial.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(newFeetHeight: CharSequence?, p1: Int, p2: Int, p3: Int) {
                manageHeightFeetErrorMessage(newFeetHeight.toString());
            }

        })



        // Captured by the second feet watcher. beforeTextChanged records how heightFeet splits
        // just before each edit.
        var intPartFt: Int = 0;
        var decPartFt: Float = 0F;

        // The typed whole number replaces the integer part while the stored fractional part is kept
        tiEtHeightFeetImperial.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                manageHeightFeetErrorMessage(p0.toString());
                // A blank field leaves heightFeet unchanged. Example: heightFeet 5.5 with "6"
                // typed gives 6.5, and with heightInches 9 the total is 6.5 * 12 + 9 = 87.
                if (!p0.toString().isNullOrBlank()) {
                    intPartFt = p0.toString().toInt();
                    heightFeet = intPartFt + decPartFt
                    heightTotalInches = heightFeet * 12 + heightInches
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                intPartFt = heightFeet.toInt()
                decPartFt = heightFeet - intPartFt;
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })



        // Mirrors the feet watchers for the inches field.
        tiEtHeightInchesImperial.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(newInchesHeight: CharSequence?, p1: Int, p2: Int, p3: Int) {
                manageHeightInchesErrorMessage(newInchesHeight.toString());

            }

        })

        var intPartIn: Int = 0;
        var decPartIn: Float = 0F;

        tiEtHeightInchesImperial.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                manageHeightInchesErrorMessage(p0.toString());
                if (!p0.toString().isNullOrBlank()) {
                    // Example: heightInches 9.4 with "10" typed gives 10.4; with heightFeet 5 the
                    // total becomes 70.4.
                    intPartIn = p0.toString().toInt();
                    heightInches = intPartIn + decPartIn
                    heightTotalInches = heightFeet * 12 + heightInches
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                intPartIn = heightInches.toInt();
                decPartIn = heightInches - intPartIn;
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // Focus loss repeats the combined check, so an untouched out-of-range value is still
        // flagged once init is false.
        tiEtHeightFeetImperial.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val inputValue: String = (view as TextInputEditText).text.toString()

                manageHeightFeetErrorMessage(inputValue);
            }
        }

        tiEtHeightInchesImperial.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val inputValue: String = (view as TextInputEditText).text.toString()

                manageHeightInchesErrorMessage(inputValue);
            }
        }
    }

    /**
     * Example: "5" and "9" give 69. If either text is empty, currentInchesHeight keeps its
     * previous value, and the callers' range test uses the last complete height.
     */
    private fun setCurrentInches(feetText: String?, inchText: String?){
        if (!feetText.isNullOrEmpty() && !inchText.isNullOrEmpty()) {
            currentInchesHeight = feetText.toInt() * 12 + inchText.toInt();
        }
    }

    /**
     * Checks the feet text against the combined inch range. It puts the same "min ft. in. - max
     * ft. in." message on both height fields, or clears both. Returns true only for an error
     * outside init, and isImperialHeightValid treats true as invalid.
     */
    private fun manageHeightFeetErrorMessage(newFeetHeight: String?): Boolean {
        setCurrentInches(newFeetHeight, tiEtHeightInchesImperial.text.toString());
        val isErrorMessage: Boolean = newFeetHeight.isNullOrEmpty() ||
                (currentInchesHeight < minInchesHeight) ||
                (currentInchesHeight > maxInchesHeight);



        if (isErrorMessage) {
            if (!init) {
                setInputError(tilHeightFeetImperial, limitsImperial.height.min.ft.roundToInt().toString() + " ft. " + limitsImperial.height.min.inX.roundToInt() + " in. - " +
                        limitsImperial.height.max.ft.roundToInt() + " ft. " + limitsImperial.height.max.inX.roundToInt() + " in.")
                setInputError(tilHeightInchesImperial, limitsImperial.height.min.ft.roundToInt().toString() + " ft. " + limitsImperial.height.min.inX.roundToInt() + " in. - " +
                        limitsImperial.height.max.ft.roundToInt() + " ft. " + limitsImperial.height.max.inX.roundToInt() + " in.")

            }

        } else {
            setInputError(tilHeightFeetImperial, "")
            setInputError(tilHeightInchesImperial, "");

        }

        return isErrorMessage && !init
    }

    /**
     * Works like the feet check, and inches above 11 also count as an error. Because || stops at
     * the first true operand, the > 11 test runs only for non-empty text whose total is in range.
     * Example: 5 ft 12 in totals 72, which can pass the range and still fail here.
     */
    private fun manageHeightInchesErrorMessage(newInchesHeight: String?) : Boolean {
        setCurrentInches(tiEtHeightFeetImperial.text.toString(), newInchesHeight);

        val isErrorMessage: Boolean = newInchesHeight.isNullOrEmpty() ||
                (currentInchesHeight < minInchesHeight) ||
                (currentInchesHeight > maxInchesHeight) ||
                newInchesHeight.toInt() > 11;

        if (isErrorMessage) {
            if (!init) {
                setInputError(tilHeightInchesImperial, limitsImperial.height.min.ft.roundToInt().toString() + " ft. " + limitsImperial.height.min.inX.roundToInt() + " in. - " +
                        limitsImperial.height.max.ft.roundToInt() + " ft. " + limitsImperial.height.max.inX.roundToInt() + " in.")
                setInputError(tilHeightFeetImperial, limitsImperial.height.min.ft.roundToInt().toString() + " ft. " + limitsImperial.height.min.inX.roundToInt() + " in. - " +
                        limitsImperial.height.max.ft.roundToInt() + " ft. " + limitsImperial.height.max.inX.roundToInt() + " in.")
            }

        } else {
            setInputError(tilHeightInchesImperial, "");
            setInputError(tilHeightFeetImperial, "");
        }

        return isErrorMessage && !init
    }



    /**
     * Hides every row, then for each listed measure shows its metric and imperial rows together
     * and adds InputShape entries with that measure's limits. Height gets three entries: cm, feet
     * and inches, the last two flagged isImperialHeight. An empty measuresList leaves every row
     * hidden and adds nothing.
     */
    private fun handleInputsLoad(){
        hideAllInputsLayouts();

        if (measuresList.isEmpty()) return;

        if (measuresList.contains("height")) {
            setHeightLayoutVisibility(View.VISIBLE)
            // The row is made visible first, so inputVisible records it as shown.
            // isInputFormHolderVisible records the system at this moment.
            inputsList.add(
                InputShape(
                    type= "metric",
                    container= tilHeightMetric,
                    input= tiEtHeightMetric,
                    max= limitsMetric.height.max,
                    min= limitsMetric.height.min,
                    isInputFormHolderVisible = isMetric,
                    inputVisible = llHeightInputMetric.visibility
                )
            );

            // The feet entry carries only the ft parts of the limits. The Continue check leaves it
            // out, and the combined inch check covers it.
            inputsList.add(
                InputShape(
                    type= "imperial",
                    container= tilHeightFeetImperial,
                    input= tiEtHeightFeetImperial,
                    max= limitsImperial.height.max.ft,
                    min= limitsImperial.height.min.ft,
                    isInputFormHolderVisible = !isMetric,
                    inputVisible = llHeightInputImperial.visibility,
                    isImperialHeight = true,
                    skipListener= true
                )
            );

            inputsList.add(
                InputShape(
                    type= "imperial",
                    container= tilHeightInchesImperial,
                    input= tiEtHeightInchesImperial,
                    max= limitsImperial.height.max.inX,
                    min= limitsImperial.height.min.inX,
                    isInputFormHolderVisible = !isMetric,
                    inputVisible = llHeightInputImperial.visibility,
                    isImperialHeight = true,
                    skipListener=true
                )
            )
        }

        if (measuresList.contains("waist")) {
            setWaistLayoutVisibility(View.VISIBLE)
            inputsList.add(
                InputShape(
                    type= "metric",
                    container= tilWaistMetric,
                    input= tiEtWaistMetric,
                    max= limitsMetric.waist.max,
                    min= limitsMetric.waist.min,
                    isInputFormHolderVisible = isMetric,
                    inputVisible = llWaistInputMetric.visibility
                )
            );

            inputsList.add(
                InputShape(
                    type= "imperial",
                    container= tilWaistImperial,
                    input= tiEtWaistImperial,
                    max= limitsImperial.waist.max,
                    min= limitsImperial.waist.min,
                    isInputFormHolderVisible = !isMetric,
                    inputVisible = llWaistInputImperial.visibility
                )
            );
        }

        if (measuresList.contains("chest")) {
            setChestLayoutVisibility(View.VISIBLE)
            inputsList.add(
                InputShape(
                    type= "metric",
                    container= tilChestMetric,
                    input= tiEtChestMetric,
                    max= limitsMetric.chest.max,
                    min= limitsMetric.chest.min,
                    isInputFormHolderVisible = isMetric,
                    inputVisible = llChestInputMetric.visibility
                )
            );

            inputsList.add(
                InputShape(
                    type= "imperial",
                    container= tilChestImperial,
                    input= tiEtChestImperial,
                    max= limitsImperial.chest.max,
                    min= limitsImperial.chest.min,
                    isInputFormHolderVisible = !isMetric,
                    inputVisible = llChestInputImperial.visibility
                )
            );
        }

        if (measuresList.contains("hips")) {
            setHipsLayoutVisibility(View.VISIBLE)
            inputsList.add(
                InputShape(
                    type = "metric",
                    container = tilHipsMetric,
                    input = tiEtHipsMetric,
                    max = limitsMetric.hips.max,
                    min = limitsMetric.hips.min,
                    isInputFormHolderVisible = isMetric,
                    inputVisible = llHipsInputMetric.visibility
                )
            );
            inputsList.add(
                InputShape(
                    type= "imperial",
                    container= tilHipsImperial,
                    input= tiEtHipsImperial,
                    max= limitsImperial.hips.max,
                    min= limitsImperial.hips.min,
                    isInputFormHolderVisible = !isMetric,
                    inputVisible = llHipsInputImperial.visibility
                )
            );
        }

    }

    /**
     * Sets one measure's row in both unit forms, so a unit switch needs no change per row.
     */
    private fun setHeightLayoutVisibility(state: Int){
        llHeightInputMetric.visibility = state
        llHeightInputImperial.visibility = state
    }

    private fun setChestLayoutVisibility(state: Int) {
        llChestInputMetric.visibility = state
        llChestInputImperial.visibility = state
    }

    private fun setWaistLayoutVisibility(state: Int) {
        llWaistInputMetric.visibility = state
        llWaistInputImperial.visibility = state
    }

    private fun setHipsLayoutVisibility(state: Int) {
        llHipsInputMetric.visibility = state
        llHipsInputImperial.visibility = state
    }

    private fun hideAllInputsLayouts(){
        setHeightLayoutVisibility(View.GONE)
        setChestLayoutVisibility(View.GONE)
        setWaistLayoutVisibility(View.GONE)
        setHipsLayoutVisibility(View.GONE)
    }

    /**
     * Copies every stored value into sexProfile; with a null profile nothing is written. A new
     * HeightImperial is built on each call.
     */
    private fun persistSharedData() {
        sexProfile?.metricHeight = heightCm;
        sexProfile?.imperialHeight = HeightImperial(heightFeet, heightInches);

        sexProfile?.chestMet = chestCm;
        sexProfile?.chestImp = chestInches;

        sexProfile?.waistMet = waistCm;
        sexProfile?.waistImp = waistInches;

        sexProfile?.hipsMet = hipsCm;
        sexProfile?.hipsImp = hipsInches;
    }

    /**
     * Runs both height checks on the current text, so both fields can show the message at once.
     * Each returns true for an error. Both build the total from the same two fields, so they
     * compare the same number.
     */
    private fun isImperialHeightValid(): Boolean {
        val currentFeetHeight: String = tiEtHeightFeetImperial.text.toString();
        val currentInchesHeight: String = tiEtHeightInchesImperial.text.toString();

        val isFeetInputInvalid: Boolean = manageHeightFeetErrorMessage(currentFeetHeight);
        val isInchesInputInvalid: Boolean = manageHeightInchesErrorMessage(currentInchesHeight);

        return !isFeetInputInvalid && !isInchesInputInvalid;
    }

    /**
     * Reads every non-empty field of the showing system into the stored values, then writes all of
     * them to the profile. Example: typing a valid chest also stores whatever the waist field
     * holds. The other system's values stay as they were until a unit switch converts them.
     */
    private fun updateSharedProfile() {
        if (isMetric) {
            if (!tiEtHeightMetric.text.toString().isNullOrEmpty()) {
                heightCm = tiEtHeightMetric.text.toString().toFloat()
            }
            if (!tiEtChestMetric.text.toString().isNullOrEmpty()) {
                chestCm = tiEtChestMetric.text.toString().toFloat()
            }
            if (!tiEtWaistMetric.text.toString().isNullOrEmpty()) {
                waistCm = tiEtWaistMetric.text.toString().toFloat()
            }
            if (!tiEtHipsMetric.text.toString().isNullOrEmpty()) {
                hipsCm = tiEtHipsMetric.text.toString().toFloat();
            }
        } else {
            if (!tiEtHeightFeetImperial.text.toString().isNullOrEmpty()) {
                heightFeet = tiEtHeightFeetImperial.text.toString().toFloat()
            }
            if (!tiEtHeightInchesImperial.text.toString().isNullOrEmpty()) {
                heightInches = tiEtHeightInchesImperial.text.toString().toFloat();
            }
            if (!tiEtChestImperial.text.toString().isNullOrEmpty()) {
                chestInches = tiEtChestImperial.text.toString().toFloat();
            }
            if (!tiEtWaistImperial.text.toString().isNullOrEmpty()) {
                waistInches = tiEtWaistImperial.text.toString().toFloat()
            }
            if (!tiEtHipsImperial.text.toString().isNullOrEmpty()) {
                hipsInches = tiEtHipsImperial.text.toString().toFloat();
            }
        }

        persistSharedData();

    }

    private fun updateInputsAndValuesOnMetricChange(){
        // init keeps the text listeners from reading back fields that are refilled here.
        init = true;
        // Converts into the system now showing: metric reads the imperial fields and the stored
        // feet and inches, and imperial reads the metric fields.
        if(isMetric) {
            updateHeightInputsAndValues("metric");
            updateInputsAndValues("metric");
        } else {
            updateHeightInputsAndValues("imperial");
            updateInputsAndValues("imperial");
        }
        init = false;
    }

    /**
     * The order is: subject data for the new sex, then values (saved profile first), then fields,
     * then the seek bar. init is set while the fields are refilled, so the setText calls neither
     * show range errors nor read back fields that are not refilled yet.
     */
    private fun updateDataAndViewsOnSexChange(){
        init = true;
        updateSubjectData();

        initMeasuresValues();

        setDefaultFormValues();

        initSeekBar();
        init = false;
    }

    /**
     * Picks subject defaults for data.sex and selectedSex from both the metric and the imperial
     * data. The !! assertions throw when the data block or sex is missing.
     */
    private fun updateSubjectData(){
        this.subjectDataMetric = DataExtractionUtils.getSubjectDataBySex(
            dataMetric = data?.data?.dataMetric!!,
            sex = data?.sex!!,
            selectedSex = selectedSex
        );

        this.subjectDataImperial = DataExtractionUtils.getSubjectDataBySex(
            dataImperial = data?.data?.dataImperial!!,
            sex = data?.sex!!,
            selectedSex = selectedSex
        );
    }

    /**
     * Builds the request from the showing system. A stored value above 0 is used; otherwise the
     * field text is parsed as Float, which throws for an empty field. fit is sent as the raw
     * progress, 0 to 4. Hips go through toInt, so 96.5 is sent as "96", while chest 96.5 is sent
     * as "96.5".
     */
    private fun getSaveRecommendRequest(): SaveRecommendRequest {

        return  SaveRecommendRequest().apply {
            sk = data?.sk;
            ck = data?.ck;
            sex = selectedSex;
            user = this@YourMeasuresFormFragment.user;
            fit = sbFitLooseControl.progress;
            w = "adv"

            if (isMetric) {
                height = if(heightCm > 0) heightCm.toString() else tiEtHeightMetric.text.toString().toFloat().toString();
                chest = if (chestCm > 0) chestCm.toString() else tiEtChestMetric.text.toString().toFloat().toString();
                waist = if (waistCm > 0) waistCm.toString() else tiEtWaistMetric.text.toString().toFloat().toString();
                hips = if (hipsCm > 0) hipsCm.toInt().toString() else tiEtHipsMetric.text.toString().toFloat().toString();

                metricSystem = "metric"
                massSystem = "metric"

            } else {
                // Imperial height is sent as total inches, for example 5 ft 9 in as "69.0".
                height = if (heightTotalInches > 0) heightTotalInches.toString() else {
                    val feetToInches: Float =
                        tiEtHeightFeetImperial.text.toString().toFloat() * 12 + tiEtHeightInchesImperial.text.toString().toFloat();

                    feetToInches.toString();
                }

                chest = if(chestInches > 0) chestInches.toString() else tiEtChestImperial.text.toString().toFloat().toString();
                waist = if(waistInches > 0) waistInches.toString() else tiEtWaistImperial.text.toString().toFloat().toString();
                hips = if (hipsInches > 0) hipsInches.toInt().toString() else tiEtHipsImperial.text.toString().toFloat().toString();

                metricSystem = "imperial"
                massSystem = "imperial"
            }
        }
    }

    /**
     * Builds the request before the transaction starts. It then replaces the container with
     * LastStepFormFragment and adds the transaction to the back stack, so Back returns to this
     * form. The !! on product and data throw when either is null.
     */
    private fun navigateToLastStepForm(){
        val saveRecommendRequest: SaveRecommendRequest = getSaveRecommendRequest()
        requireActivity().supportFragmentManager.beginTransaction().apply {

            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            replace(
                R.id.fragment_container,
                LastStepFormFragment.newInstance(
                    product!!,
                    data!!,
                    saveRecommendRequest,
                    true,
                    selectedSex
                )
            )

            addToBackStack(null)
            commit()
        }
    }
}
