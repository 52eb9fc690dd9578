/*
 * Shows one favourite brand's shoe sizes in a grid, lets the user switch the size region with
 * radio buttons, and opens ResultsFragment with a recommendation request once a size is tapped.
 * newInstance stores the inputs in the arguments as JSON, and onCreate parses them and builds the
 * region list from the brand's size map. onCreateView then builds the views and gives the grid its
 * first adapter. The region list must exist before the radio group is built, and the grid must
 * exist before setData or the region listener touches its adapter.
 */
package com.evmerex.sizebutton.ui.fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.ui.adapters.ShoeSizesAdapter
import com.evmerex.sizebutton.utils.DataExtractionUtils
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.ShoeFavs
import com.evmerex.sizequeryandroid.model.ShoeSizes
import com.evmerex.sizequeryandroid.model.SubjectData
import com.evmerex.sizequeryandroid.model.SubjectDataImperial

class ShoesSizeSelectFragment : Fragment() {

    private lateinit var btnGoBack: Button
    private lateinit var gvShoeSizes: GridView
    private lateinit var ivBrandImage: ImageView
    private lateinit var tvBrandText: TextView
    private lateinit var rgSizeRegion: RadioGroup

    private var data: PopupData? = null
    private var product: String? = null
    private var user: String? = null
    private var shoeFav: ShoeFavs? = null
    private var shoeBrand: Int? = null
    private var shoeSize: String? = null
    private var defaultShoeSystem: String? = null
    private var subjectDataImperial: SubjectDataImperial? = null
    private var subjectDataMetric: SubjectData? = null
    private var sizesKeys: ArrayList<String>? = null
    private var shoeFavSizes: ArrayList<ShoeSizes>? = null
    private var selectedSex: String? = null

    /**
     * The unchecked and checked states get the same colorPrimary, so the button keeps one tint in
     * both states.
     */
    private fun addTintColor(rb: RadioButton) {
        val colorStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            ContextCompat.getColor(requireContext(), R.color.colorPrimary),
            ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        )
        rb.buttonTintList = ColorStateList(colorStates, colors)
        rb.invalidate()
    }

    /**
     * Age comes from the metric subject data only when metricSystem is exactly "metric" and from
     * the imperial data otherwise, while footType is always read from the metric data.
     */
    private fun getSaveRecommendRequest(): SaveRecommendRequest {
        return SaveRecommendRequest().apply {
            age = if (data?.metricSystem == "metric") subjectDataMetric?.age else subjectDataImperial?.age
            ck = data?.ck
            footType = subjectDataMetric?.footType
            metricSystem = data?.metricSystem
            w = "basic"
            shoeBrand = this@ShoesSizeSelectFragment.shoeBrand
            shoeSize = this@ShoesSizeSelectFragment.shoeSize
            sex = data?.sex
            user = this@ShoesSizeSelectFragment.user
        }
    }

    private fun initBrandImageView(v: View) {
        ivBrandImage = v.findViewById(R.id.iv_brand_image)
        // A null or empty thumb skips Glide, so the image view keeps whatever its layout gives it.
        if (shoeFav?.thumb?.isNotEmpty() == true) {
            Glide.with(this).load(shoeFav?.thumb).into(ivBrandImage)
        }
    }

    private fun initBrandTextView(v: View) {
        tvBrandText = v.findViewById(R.id.tv_brand_text)
        tvBrandText.text = shoeFav?.text
    }

    private fun initBtnGoBack(v: View) {
        btnGoBack = v.findViewById(R.id.btn_go_back_sizes)
        btnGoBack.setOnClickListener { requireActivity().supportFragmentManager.popBackStackImmediate() }
    }

    private fun initRegionRadioGroup(v: View) {
        rgSizeRegion = v.findViewById(R.id.rg_size_region)
        // Each button's id is its index, so regions [EU, US] get ids 0 and 1. The button whose
        // region equals defaultShoeSystem is checked, and if none matches, none is checked.
        shoeFavSizes?.forEachIndexed { i, it ->
            val rb = RadioButton(v.context)
            rb.text = it.region
            addTintColor(rb)
            rb.id = i
            rgSizeRegion.addView(rb)
            if (it.region == defaultShoeSystem) {
                rgSizeRegion.check(i)
            }
        }
        // The listener is attached after the loop, so the initial check() does not fire it while
        // gvShoeSizes is still uninitialized.
        rgSizeRegion.setOnCheckedChangeListener { radioGroup, i ->
            // Radio button ids are their child indices, so the checked id doubles as the index
            val radioButton = radioGroup.getChildAt(i) as RadioButton
            val region = radioButton.text
            // With plain let the block also runs on null. The null check then leaves the grid
            // unchanged when the region or its values are missing.
            shoeFavSizes?.find { it.region == region.toString() }?.values.let {
                val adapter = (gvShoeSizes.adapter as ShoeSizesAdapter)
                if (it != null) {
                    adapter.update(it)
                }
            }
        }
    }

    /**
     * Each map key becomes a region name and its value the size lists, so the map's iteration
     * order sets the order of the radio buttons and of the grid's fallback region.
     */
    @Suppress("UNCHECKED_CAST")
    private fun initSizesData() {
        (shoeFav?.sizes as Map<*, *>).forEach { entry ->
            shoeFavSizes?.add(ShoeSizes(entry.key as String, entry.value as ArrayList<ArrayList<*>>))
        }
    }

    private fun initSizesGridView(v: View) {
        gvShoeSizes = v.findViewById(R.id.gv_shoe_sizes)
        // A tap stores the adapter's item as shoeSize and navigates straight away, so the request
        // built next carries that size.
        gvShoeSizes.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            this.shoeSize = (gvShoeSizes.adapter as ShoeSizesAdapter).getItem(position)
            navigateToRecommend()
        }
    }

    private fun initViews(v: View) {
        initBrandImageView(v)
        initBrandTextView(v)
        initRegionRadioGroup(v)
        initSizesGridView(v)
        initBtnGoBack(v)
    }

    /**
     * Navigation happens only when both data and product are non-null. The replace is added to the
     * back stack, so going back returns to this screen.
     */
    private fun navigateToRecommend() {
        data?.let {
            product?.let { productName ->
                val frag: Fragment = ResultsFragment.newInstance(productName, getSaveRecommendRequest(), it)
                requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.fragment_container, frag)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    /**
     * checkedRadioButtonId is -1 when nothing is checked, and coerceAtLeast(0) turns that into
     * index 0.
     */
    private fun setData() {
        // The grid starts with the checked region's sizes, or the first region's when none is
        // checked, so at least one region is required, or get(0) throws.
        gvShoeSizes.adapter = shoeFavSizes?.get(rgSizeRegion.checkedRadioButtonId.coerceAtLeast(0))?.values?.let { ShoeSizesAdapter(it) }
    }

    /**
     * The !! calls require data, its dataMetric, its dataImperial and its sex to be present.
     * Otherwise onCreate throws.
     */
    private fun updateSubjectData() {
        subjectDataMetric = DataExtractionUtils.getSubjectDataBySex(
            data?.data?.dataMetric!!,
            data?.sex!!,
            selectedSex
        )
        subjectDataImperial = DataExtractionUtils.getSubjectDataBySex(
            data?.data?.dataImperial!!,
            data?.sex!!,
            selectedSex
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written in newInstance, and both objects are rebuilt from
        // their JSON strings.
        arguments?.let {
            product = it.getString("product")
            user = it.getString("user")
            data = Gson().fromJson(it.getString("data"), PopupData::class.java)
            shoeFav = Gson().fromJson(it.getString("shoeFav"), ShoeFavs::class.java)
        }
        shoeBrand = shoeFav?.id
        sizesKeys = arrayListOf()
        // The list must exist before initSizesData, because its safe-call add would otherwise skip
        // every entry and leave the grid empty.
        shoeFavSizes = arrayListOf()
        defaultShoeSystem = data?.shoeSystem
        updateSubjectData()
        initSizesData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_shoes_size_select, container, false)
        initViews(v)
        // setData runs after initViews because it reads the radio group's checked id and sets the
        // grid's adapter.
        setData()
        return v
    }

    companion object {
        @JvmStatic
        fun newInstance(product: String, user: String, data: PopupData, shoeFav: ShoeFavs) =
            ShoesSizeSelectFragment().apply {
                val bundle = Bundle().apply {
                    putString("data", Gson().toJson(data))
                    putString("shoeFav", Gson().toJson(shoeFav))
                    putString("product", product)
                    putString("user", user)
                }
                arguments = bundle
            }
    }
}
