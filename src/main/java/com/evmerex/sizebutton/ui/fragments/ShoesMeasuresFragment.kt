/*
 * Shows a shoe-size screen where the user picks a foot length from a spinner in centimetres or
 * inches, then moves on to another form. onCreate decodes the PopupData passed in the arguments
 * and seeds one stored foot value per unit. onCreateView wires the product image, the unit toggle,
 * the spinner and two buttons. The toggle flips isMetric and rebuilds the spinner list, and a
 * spinner pick writes back only into the current unit's field. The continue button packs that
 * value and the sex-specific age, foot type and width into a SaveRecommendRequest and replaces
 * this fragment with the image selector on the back stack.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.utils.DataExtractionUtils
import com.evmerex.sizequeryandroid.model.MeasureLimitMetric
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SubjectData
import com.evmerex.sizequeryandroid.model.SubjectDataImperial

class ShoesMeasuresFragment : Fragment() {

    private var user: String? = null
    private var product: String? = null
    private lateinit var tgBtnCmIn: ToggleButton
    private var data: PopupData? = null
    private var dataMetric: SubjectData? = null
    private var dataImperial: SubjectDataImperial? = null
    /**
     * Each unit keeps its own selection, so switching units brings back that unit's last pick
     * rather than converting the other one.
     */
    private var footLimitSelectedMetric: Float = 0.0f
    private var footLimitSelectedImperial: Float = 0.0f
    private lateinit var spFoot: Spinner
    private lateinit var ivProductImage: ImageView
    private var isMetric = true

    private fun getSaveRecommendRequest(): SaveRecommendRequest {
        val saveRecommendRequest = SaveRecommendRequest()
        saveRecommendRequest.sk = data?.sk
        saveRecommendRequest.ck = data?.ck
        // Any sex other than "female", including null, is sent as "male". The same test picks the
        // female or male subject block in the branches below.
        saveRecommendRequest.sex = if (data?.sex == "female") data?.sex else "male"
        saveRecommendRequest.user = user
        saveRecommendRequest.w = "adv"
        // Only the value for the active unit is sent, and metricSystem below names which unit it
        // is.
        saveRecommendRequest.foot = if (isMetric) footLimitSelectedMetric else footLimitSelectedImperial
        if (isMetric) {
            saveRecommendRequest.age = if (data?.sex == "female") data?.data?.dataMetric?.female?.age else data?.data?.dataMetric?.male?.age
            saveRecommendRequest.footType = if (data?.sex == "female") data?.data?.dataMetric?.female?.footType else data?.data?.dataMetric?.male?.footType
            saveRecommendRequest.footWidth = if (data?.sex == "female") data?.data?.dataMetric?.female?.footWidth else data?.data?.dataMetric?.male?.footWidth
            saveRecommendRequest.metricSystem = "metric"
        } else {
            saveRecommendRequest.age = if (data?.sex == "female") data?.data?.dataImperial?.female?.age else data?.data?.dataImperial?.male?.age
            saveRecommendRequest.footType = if (data?.sex == "female") data?.data?.dataImperial?.female?.footType else data?.data?.dataImperial?.male?.footType
            saveRecommendRequest.footWidth = if (data?.sex == "female") data?.data?.dataImperial?.female?.footWidth else data?.data?.dataImperial?.male?.footWidth
            saveRecommendRequest.metricSystem = "imperial"
        }
        return saveRecommendRequest
    }

    private fun initBtContinue(view: View) {
        view.findViewById<Button>(R.id.btn_main_continue).setOnClickListener {
            navigateToShoesImageSelectorForm()
        }
    }

    private fun initFootSpinner(view: View) {
        spFoot = view.findViewById(R.id.spFoot)
        updateFootSpinnerAdapter()
        spFoot.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val limit: MeasureLimitMetric? = if (isMetric) data?.sexLimits?.metric?.foot
                else data?.sexLimits?.imperial?.foot
                limit?.apply {
                    if (isMetric)
                        // A position maps back to a value as min + position * step. For example,
                        // min 22, step 0.5 and position 3 give 23.5.
                        footLimitSelectedMetric = min + (position * step)
                    if (!isMetric)
                        footLimitSelectedImperial = min + (position * step)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun initImageProduct(view: View) {
        ivProductImage = view.findViewById(R.id.iv_product_main)
        // The image view is only made visible when there is a non-blank image reference. Otherwise
        // it keeps the visibility set in the layout.
        if (!data?.image.isNullOrBlank()) {
            Glide.with(this).load(data?.image).into(ivProductImage)
            ivProductImage.visibility = View.VISIBLE
        }
    }

    private fun initMeasuresButton(view: View) {
        view.findViewById<View>(R.id.tv_to_basic_measures).setOnClickListener {
            navigateToShoesForm()
        }
    }

    private fun initToggleCmIn(view: View) {
        tgBtnCmIn = view.findViewById(R.id.toggle_cm_in)
        tgBtnCmIn.setOnCheckedChangeListener { buttonView, isChecked ->
            isMetric = !isChecked
            updateFootSpinnerAdapter()
        }
    }

    private fun initViews(view: View) {
        initImageProduct(view)
        initToggleCmIn(view)
        // spFoot is lateinit and is assigned inside initFootSpinner, so updateFootSpinnerAdapter
        // can only run after this call. The toggle listener set just before only fires on later
        // changes.
        initFootSpinner(view)
        initMeasuresButton(view)
        initBtContinue(view)
    }

    private fun navigateToShoesForm() {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // The `!!` operators throw if the fragment was created without its arguments. newInstance
        // supplies all three.
        transaction.replace(R.id.fragment_container, ShoesFormFragment.newInstance(product!!, user!!, data!!))
            .addToBackStack(null)
            .commit()
    }

    private fun navigateToShoesImageSelectorForm() {
        // The request is built at click time so it reflects the unit and foot value chosen at that
        // moment.
        val saveRecommendRequest = getSaveRecommendRequest()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, ShoesImageSelectorFragment.newInstance(product!!, user!!, data!!, saveRecommendRequest))
            .addToBackStack(null)
            .commit()
    }

    private fun updateFootSpinnerAdapter() {
        val limit: MeasureLimitMetric? = if (isMetric) data?.sexLimits?.metric?.foot
        else data?.sexLimits?.imperial?.foot
        val sys = if (isMetric) "cm" else "in"
        if (limit != null) {
            spFoot.visibility = View.VISIBLE
            val list = arrayListOf<String>()
            var value: Float = limit.min
            // Entries run from min up to but not including max. For example, min 22, max 23 and
            // step 0.5 give "22.0 cm" and "22.5 cm".
            while (value < limit.max) {
                list.add("$value $sys")
                // round to two decimals so float steps don't accumulate drift
                value = Math.rint(((value + limit.step) * 100).toDouble()).toFloat() / 100
            }
            val adapter = activity?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, list) }
            adapter?.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
            spFoot.adapter = adapter
            // The stored value is found by exact string match against the entries, so it must
            // print the same way as a list item. getPosition gives -1 when nothing matches, and
            // the selection is then left alone.
            val index: Int
            if (isMetric)
                index = adapter?.getPosition("$footLimitSelectedMetric $sys") ?: 0
            else
                index = adapter?.getPosition("$footLimitSelectedImperial $sys") ?: 0
            if (index != -1) {
                spFoot.setSelection(index)
            }
        } else {
            // When no foot limit exists for the current unit, the spinner is hidden and the stored
            // selection stays unchanged.
            spFoot.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            product = it.getString("ARG_PRODUCT")
            // newInstance stores PopupData as Gson JSON, so it is decoded back into an object
            // here.
            data = Gson().fromJson(it.getString("ARG_DATA"), PopupData::class.java)
            user = it.getString("ARG_USER")
        }
        // Each unit block is reduced to the subject record for the data's sex. The `!!` operators
        // make a missing block, sex or foot value throw here, before any view is built.
        dataMetric = DataExtractionUtils.getSubjectDataBySex(data?.data?.dataMetric!!, data?.sex!!, null)
        dataImperial = DataExtractionUtils.getSubjectDataBySex(data?.data?.dataImperial!!, data?.sex!!, null)
        // These foot values are the initial selections that updateFootSpinnerAdapter tries to
        // preselect.
        footLimitSelectedMetric = dataMetric?.foot!!
        footLimitSelectedImperial = dataImperial?.foot!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shoes_measures, container, false)
        initViews(view)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(product: String, user: String, data: PopupData) =
            ShoesMeasuresFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putString("ARG_DATA", Gson().toJson(data))
                    putString("ARG_PRODUCT", product)
                    putString("ARG_USER", user)
                }
            }
    }
}
