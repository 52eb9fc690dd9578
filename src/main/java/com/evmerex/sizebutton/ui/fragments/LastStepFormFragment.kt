/*
 * Runs the final step of a sizing form: it takes the product, popup data, request and chosen sex
 * as arguments, asks for an age and, where it applies, chest, waist and hips shape choices, then
 * fills the request and opens ResultsFragment with it. newInstance stores the popup data and
 * request as JSON strings, and onCreate parses them back and decides which shape selectors to
 * show. onCreateView binds the views, wires the listeners, hides every selector row and then shows
 * and pre-checks the chosen ones. The checked buttons keep chestType, waistType and hipsType
 * current, and getSaveRecommendRequest copies them and the typed age into the request.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.ui.views.checkables.ImageSelectorButton
import com.evmerex.sizebutton.ui.views.checkables.ImageSelectorRadioGroup
import com.evmerex.sizebutton.ui.views.checkables.RadioImageSelectorButton
import com.evmerex.sizebutton.utils.DataExtractionUtils
import com.evmerex.sizequeryandroid.model.MeasureLimitMetric
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SubjectData
import kotlin.math.roundToInt

class LastStepFormFragment : Fragment() {
    
    private var product: String? = null
    private var data: PopupData? = null
    private var isFromAdvanced = false
    /**
     * Parsed from the arguments in onCreate; getSaveRecommendRequest writes the age and shape
     * types into this object, which is then passed to ResultsFragment.
     */
    private var request: SaveRecommendRequest? = null
    /**
     * The sex passed to newInstance, which may be null or empty; the value the screen uses is
     * resolved into sex below.
     */
    private var selectedSex: String? = null
    /**
     * Each holds the value of the checked button in its selector: first the pre-checked one from
     * setRadioGroupChildren, then whichever the user taps. It stays null when that selector is
     * never loaded.
     */
    private var chestType: Int? = null
    private var hipsType: Int? = null
    private var waistType: Int? = null
    private var subjectData: SubjectData? = null
    private var sex: String? = null

    /**
     * Set in onCreate and read by loadImageSelectors, so they must be decided before the view is
     * created.
     */
    private var showChestImageSelector = false
    private var showHipsImageSelector = false
    private var showWaistImageSelector = false

    /**
     * Its min and max bound the age the user may enter, and they also form the error text.
     */
    private lateinit var ageLimitsMetric: MeasureLimitMetric

    private lateinit var tilAge: TextInputLayout
    private lateinit var tietAge: TextInputEditText
    private lateinit var rgChestMale: ImageSelectorRadioGroup
    private lateinit var rgChestFemale: ImageSelectorRadioGroup
    private lateinit var rgWaistMale: ImageSelectorRadioGroup
    private lateinit var rgWaistFemale: ImageSelectorRadioGroup
    private lateinit var rgHipsFemale: ImageSelectorRadioGroup
    private lateinit var llChestMale: LinearLayout
    private lateinit var llChestFemale: LinearLayout
    private lateinit var llWaistMale: LinearLayout
    private lateinit var llWaistFemale: LinearLayout
    private lateinit var llHipsFemale: LinearLayout
    private lateinit var btnGoBack: Button
    private lateinit var btnRecommendMe: Button

    companion object {
        private const val ARG_PRODUCT = "ARG_PRODUCT"
        private const val ARG_DATA = "ARG_DATA"
        private const val ARG_REQUEST = "ARG_REQUEST"
        private const val ARG_IS_FROM_ADVANCED = "ARG_IS_FROM_ADVANCED"
        private const val ARG_SELECTED_SEX = "ARG_SELECTED_SEX"
        // The sexes that the layout has shape selectors for.
        private val SEX_WITH_SELECTOR = listOf("male", "female")
        
        /**
         * Gson serializes PopupData and SaveRecommendRequest to strings for the Bundle. onCreate
         * deserializes them into new objects, so this fragment edits its own request rather than
         * the caller's instance.
         */
        @JvmStatic
        fun newInstance(
            product: String,
            data: PopupData,
            request: SaveRecommendRequest,
            isFromAdvanced: Boolean,
            selectedSex: String?
        ): LastStepFormFragment {
            val fragment = LastStepFormFragment()
            val args = Bundle()
            args.putString(ARG_PRODUCT, product)
            args.putString(ARG_DATA, Gson().toJson(data))
            args.putString(ARG_REQUEST, Gson().toJson(request))
            args.putBoolean(ARG_IS_FROM_ADVANCED, isFromAdvanced)
            args.putString(ARG_SELECTED_SEX, selectedSex)
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            product = bundle.getString(ARG_PRODUCT)
            data = Gson().fromJson(bundle.getString(ARG_DATA), PopupData::class.java)
            isFromAdvanced = bundle.getBoolean(ARG_IS_FROM_ADVANCED)
            request = Gson().fromJson(bundle.getString(ARG_REQUEST), SaveRecommendRequest::class.java)
            selectedSex = bundle.getString(ARG_SELECTED_SEX)
        }

        // Non-null assertion: onCreate throws if the popup data or its sexLimits is missing.
        ageLimitsMetric = data?.sexLimits!!.metric.age

        // Looks up the subject's stored values (age and shape types) for this sex;
        // setRadioGroupChildren and initViews read them later.
        subjectData = DataExtractionUtils.getSubjectDataBySex(data?.data?.dataMetric!!, data?.sex!!, selectedSex)
        val measurements = data?.measurements
        // An empty selectedSex counts as absent. For example, with selectedSex "" and data.sex
        // "female", sex becomes "female".
        sex = if (!selectedSex.isNullOrEmpty()) selectedSex else data?.sex
        val zone = data?.zone

        // The chest selector appears for male or female outside the advanced flow when the
        // measurements include "chest" or the zone is anything but "lower". For example, zone
        // "lower" with no "chest" leaves it hidden.
        if (SEX_WITH_SELECTOR.contains(sex) && !isFromAdvanced) {
            if (measurements!!.contains("chest") || zone != "lower") {
                showChestImageSelector = true
            }
        }

        // The waist selector needs only a male or female sex and a flow that is not advanced.
        if (SEX_WITH_SELECTOR.contains(sex) && !isFromAdvanced) {
            showWaistImageSelector = true
        }

        // For females outside the advanced flow, the early return leaves hips hidden when the zone
        // is not "lower" and the measurements lack "hips". For example, zone "lower" shows hips
        // even without "hips" in the measurements.
        if (sex == "female" && !isFromAdvanced) {
            if (zone != "lower" && !measurements!!.contains("hips")) {
                return
            }

            showHipsImageSelector = true
        }
    }
    
    /**
     * initViews must run first because the later steps use its lateinit views. Hiding every row
     * before loadImageSelectors means only the rows chosen in onCreate end up visible.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_last_step_form, container, false)

        initViews(view)
        setOnClickListeners()
        setOnChangeTextListeners()
        hideImageSelectorsOnInit()

        loadImageSelectors()

        return view
    }

    private fun getSaveRecommendRequest(): SaveRecommendRequest? {
        // Parses the age text as an Int.
        request?.age = tietAge.text.toString().toInt()
        // These fields hold the pre-checked button's value until another is tapped. A selector
        // that is not shown sends 0.
        request?.hipsType = hipsType ?: 0
        request?.waistType = waistType ?: 0
        request?.chestType = chestType ?: 0
        return request
    }

    /**
     * Resets all five rows to GONE so that the layout's defaults do not decide what shows.
     */
    private fun hideImageSelectorsOnInit() {
        llChestMale.visibility = View.GONE
        llChestFemale.visibility = View.GONE
        llWaistMale.visibility = View.GONE
        llWaistFemale.visibility = View.GONE
        llHipsFemale.visibility = View.GONE
    }

    private fun initViews(view: View) {
        btnGoBack = view.findViewById(R.id.btn_go_back)
        btnRecommendMe = view.findViewById(R.id.btn_recommend_me)
        llChestMale = view.findViewById(R.id.ll_chest_male_selector)
        llChestFemale = view.findViewById(R.id.ll_chest_female_selector)
        llWaistMale = view.findViewById(R.id.ll_waist_male_selector)
        llWaistFemale = view.findViewById(R.id.ll_waist_female_selector)
        llHipsFemale = view.findViewById(R.id.ll_hips_female_selector)
        rgChestFemale = view.findViewById(R.id.rg_female_chest)
        rgChestMale = view.findViewById(R.id.rg_male_chest)
        rgHipsFemale = view.findViewById(R.id.rg_female_hips)
        rgWaistFemale = view.findViewById(R.id.rg_female_waist)
        rgWaistMale = view.findViewById(R.id.rg_male_waist)
        tilAge = view.findViewById(R.id.til_age)
        tietAge = view.findViewById(R.id.ti_et_age)
        // Focusing the field selects its text, so typing replaces the pre-filled age.
        tietAge.setSelectAllOnFocus(true)

        // Pre-fills the age from the subject data when there is any; this also fires the age
        // watchers, so the error state is set from the start.
        if (subjectData != null) {
            val age = subjectData!!.age.toString()
            tietAge.setText(age)
        }
    }

    /**
     * Each flag shows the row for the current sex and pre-checks its buttons. The hips row has no
     * sex check because onCreate sets its flag only for females.
     */
    private fun loadImageSelectors() {
        if (showChestImageSelector) {
            when(sex) {
                "male" -> {
                    llChestMale.visibility = View.VISIBLE
                    setRadioGroupChildren(rgChestMale)
                }
                "female" -> {
                    llChestFemale.visibility = View.VISIBLE
                    setRadioGroupChildren(rgChestFemale)
                }
            }
        }

        if (showWaistImageSelector) {
            when(sex) {
                "male" -> {
                    llWaistMale.visibility = View.VISIBLE
                    setRadioGroupChildren(rgWaistMale)
                }
                "female" -> {
                    llWaistFemale.visibility = View.VISIBLE
                    setRadioGroupChildren(rgWaistFemale)
                }
            }
        }

        if (showHipsImageSelector) {
            llHipsFemale.visibility = View.VISIBLE
            setRadioGroupChildren(rgHipsFemale)
        }
    }

    private fun navigateToBack() {
        // Pops the last back-stack entry and returns to the previous form step.
        requireActivity().supportFragmentManager.popBackStack()
    }

    private fun navigateToRecommend() {
        // Moves on only when all three inputs parsed. The results screen replaces the container
        // with a slide animation and is added to the back stack, so Back returns here.
        if (product != null && request != null && data != null) {
            val newFragment = ResultsFragment.newInstance(product!!, getSaveRecommendRequest()!!, data!!)

            requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.fragment_container, newFragment)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Both watchers run the same range check on each edit. An empty string clears the error, and
     * an out-of-range or empty value shows the rounded range; for example, limits 16.0 to 90.0 and
     * input "15" give "16 - 90".
     */
    private fun setOnChangeTextListeners() {
        tietAge.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The typed value is converted to Int and compared with the limits inclusively, so
                // values equal to min or max pass.
                if (!s.isNullOrEmpty() && s.toString().toInt() >= ageLimitsMetric.min && s.toString().toInt() <= ageLimitsMetric.max) {
                    tilAge.error = ""
                } else {
                    tilAge.error = "${ageLimitsMetric.min.roundToInt()} - ${ageLimitsMetric.max.roundToInt()}"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        tietAge.addTextChangedListener { s ->
            if (s.toString().isNotEmpty() && s.toString().toInt() >= ageLimitsMetric.min && s.toString().toInt() <= ageLimitsMetric.max) {
                tilAge.error = ""
            } else {
                tilAge.error = "${ageLimitsMetric.min.roundToInt()} - ${ageLimitsMetric.max.roundToInt()}"
            }
        }
    }

    private fun setOnClickListeners() {
        btnGoBack.setOnClickListener {
            navigateToBack()
        }
        btnRecommendMe.setOnClickListener {
            // An error of "" counts as blank, so a valid age set by the watchers lets the click
            // through.
            if (tilAge.error.isNullOrBlank()) {
                navigateToRecommend()
            }
        }
    }

    /**
     * Runs once per loaded group. It checks the button whose value matches the subject's stored
     * type, or the button with value 1 when the stored type is 0, and records that value. For
     * example, a stored chestType of 3 checks the button with value 3 and sets chestType to 3.
     */
    private fun setRadioGroupChildren(radioGroup: ImageSelectorRadioGroup) {
        radioGroup.children.forEach { radioImageSelectorButton ->
            if (radioImageSelectorButton is RadioImageSelectorButton) {
                when (radioGroup.type) {
                    "chest" -> {
                        if (subjectData!!.chestType != 0) {
                            radioImageSelectorButton.isChecked = radioImageSelectorButton.value == subjectData!!.chestType
                        } else {
                            radioImageSelectorButton.isChecked = radioImageSelectorButton.value == 1
                        }
                        // Only the checked button writes here, so the field ends with the value of
                        // the button checked during this loop.
                        if (radioImageSelectorButton.isChecked) chestType = radioImageSelectorButton.value
                    }
                    "waist" -> {
                        if (subjectData!!.waistType != 0) {
                            radioImageSelectorButton.isChecked = radioImageSelectorButton.value == subjectData!!.waistType
                        } else {
                            radioImageSelectorButton.isChecked = radioImageSelectorButton.value == 1
                        }
                        if (radioImageSelectorButton.isChecked) waistType = radioImageSelectorButton.value
                    }
                    "hips" -> {
                        if (subjectData!!.hipsType != 0) {
                            radioImageSelectorButton.isChecked = radioImageSelectorButton.value == subjectData!!.hipsType
                        } else {
                            radioImageSelectorButton.isChecked = radioImageSelectorButton.value == 1
                        }
                        if (radioImageSelectorButton.isChecked) hipsType = radioImageSelectorButton.value
                    }
                }
                // Tapping a button records its value under the group's type, so
                // getSaveRecommendRequest sends the latest choice.
                radioImageSelectorButton.setOnClickListener {
                    val selectedRadioButton = it as ImageSelectorButton

                    when (radioGroup.type) {
                        "chest" -> chestType = selectedRadioButton.value

                        "waist" -> waistType = selectedRadioButton.value

                        "hips" -> hipsType = selectedRadioButton.value

                        else -> {
                            // A group whose type matches none of the three clears all three
                            // choices.
                            chestType = null
                            waistType = null
                            hipsType = null
                        }
                    }
                }
            }
        }
    }
}
