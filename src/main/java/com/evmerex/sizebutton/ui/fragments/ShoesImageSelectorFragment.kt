/*
 * Lets the user pick a foot type from a group of image buttons, then opens ResultsFragment with a
 * request that carries the chosen value. newInstance packs the popup data and the request into the
 * arguments as JSON, and onCreate parses them back. onCreate must run before onCreateView, because
 * the preselection in setRadioGroupChildren reads subjectData, which onCreate derives from the
 * popup data. footType is set during preselection and on each click, and is copied into the
 * request only when the recommend button is pressed.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.ui.views.checkables.ImageSelectorButton
import com.evmerex.sizebutton.ui.views.checkables.ImageSelectorRadioGroup
import com.evmerex.sizebutton.ui.views.checkables.RadioImageSelectorButton
import com.evmerex.sizebutton.utils.DataExtractionUtils
import com.evmerex.sizequeryandroid.model.DataMetric
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SubjectData

class ShoesImageSelectorFragment : Fragment() {

    private var product: String? = null
    private var data: PopupData? = null
    private var user: String? = null
    private var request: SaveRecommendRequest? = null

    private var subjectData: SubjectData? = null

    /**
     * Stays null until a radio button is checked or clicked; getSaveRecommendRequest then falls
     * back to 0.
     */
    private var footType: Int? = null

    private lateinit var rgFeetType: ImageSelectorRadioGroup

    companion object {
        private const val ARG_DATA = "ARG_DATA"
        private const val ARG_PRODUCT = "ARG_PRODUCT"
        private const val ARG_USER = "ARG_USER"
        private const val ARG_REQUEST = "ARG_REQUEST"

        @JvmStatic
        fun newInstance(
            product: String,
            user: String,
            data: PopupData,
            request: SaveRecommendRequest
        ) =
            ShoesImageSelectorFragment().apply {
                // Both model objects are stored as JSON strings, and onCreate parses them back
                // with the same Gson classes.
                arguments = Bundle().apply {
                    putString(ARG_DATA, Gson().toJson(data))
                    putString(ARG_PRODUCT, product)
                    putString(ARG_USER, user)
                    putString(ARG_REQUEST, Gson().toJson(request))
                }
            }
    }

    private fun getSaveRecommendRequest() : SaveRecommendRequest? {

        // Writes into the request this fragment holds, not a copy. footType is the preselected
        // button's value until another is clicked.
        if (request != null) this.request!!.footType = footType ?: 0
        return request
    }


    /**
     * The click listeners are wired first, then the radio group is found and its children are
     * preselected.
     */
    private fun initViews(view: View) {
        setOnClickListeners(view)

        this.rgFeetType = view.findViewById(R.id.rg_feet_type)

        setRadioGroupChildren(rgFeetType)
    }

    private fun navigateToBack() {
        // Pops the back stack, which returns to the previous screen if this fragment was added to
        // it.
        requireActivity().supportFragmentManager.popBackStack()
    }

    private fun navigateToRecommend() {
        // If any argument failed to load, the recommend press does nothing.
        if (product != null && request != null && data != null) {
            val request = getSaveRecommendRequest()
            val fragment =
                ResultsFragment.newInstance(product = product!!, request = request!!, popupData = data!!)
            // addToBackStack lets Back return to this selector with its views rebuilt by
            // onCreateView.
            requireActivity().apply {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null).commit()
            }
        }
    }

    private fun setOnClickListeners(view: View){
        view.findViewById<Button>(R.id.btn_go_back).setOnClickListener {
            navigateToBack()
        }

        view.findViewById<Button>(R.id.btn_recommend_me).setOnClickListener {
            navigateToRecommend()
        }
    }

    private fun setRadioGroupChildren(group: ImageSelectorRadioGroup) {

        for (child in group.children) {

            if (child is RadioImageSelectorButton) {
                // A saved footType of 0 is treated as unset, and the button with value 1 becomes
                // the default. For example, a saved footType of 3 checks only the button whose
                // value is 3; if no button matches, nothing is checked and footType stays null.
                if (subjectData!!.footType != 0) {
                    child.setChecked(child.value == subjectData!!.footType)
                }
                else child.setChecked(child.value == 1)
                if (child.isChecked) footType = child.value
            }

            // Each click overwrites footType, so the value of the last clicked child is the one
            // sent.
            child.setOnClickListener { it ->
                val button = it as ImageSelectorButton
                this.footType = button.value
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

            product = it.getString(ARG_PRODUCT)
            data = Gson().fromJson(it.getString(ARG_DATA), PopupData::class.java)
            this.user = it.getString(ARG_USER)
            this.request = Gson().fromJson(it.getString(ARG_REQUEST), SaveRecommendRequest::class.java)
        }

        val dataMetric: DataMetric? = data?.data?.dataMetric
        // Requires the popup data to contain both a metric and a sex; the !! operators throw a
        // NullPointerException here otherwise.
        subjectData = DataExtractionUtils.getSubjectDataBySex(dataMetric!!, data?.sex!!, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shoes_image_selector, container, false)
        initViews(view)
        return view
    }
}
