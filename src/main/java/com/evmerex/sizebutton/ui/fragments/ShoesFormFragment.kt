/*
 * Shows a grid of shoe brand entries for one product, narrows it with a delayed search against the
 * size query service, and opens either size selection or a measures form. newInstance packs the
 * product, the user and the popup data into the arguments, and onCreate unpacks them. onCreateView
 * then builds the views and fills the grid with the popup's own shoeFavs list. Typing starts a 300
 * ms countdown, and only text that is still current when it ends reaches fetchData, which replaces
 * the grid items. All coroutines run on the main thread as children of one job, and they are
 * cancelled when the view is destroyed.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizequeryandroid.SizeQuery
import com.evmerex.sizequeryandroid.SizeQueryException
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.ShoeBrandRequest
import com.evmerex.sizequeryandroid.model.ShoeFavs
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.evmerex.sizebutton.ui.adapters.ShoeFavsAdapter
import kotlin.coroutines.CoroutineContext

class ShoesFormFragment : Fragment(), CoroutineScope {
    private lateinit var requester: SizeQuery

    companion object {
        private const val ARG_DATA = "ARG_DATA"
        private const val ARG_PRODUCT = "ARG_PRODUCT"
        private const val ARG_USER = "ARG_USER"

        @JvmStatic
        fun newInstance(product: String,
                        user: String,
                        data: PopupData): ShoesFormFragment {
            val fragment = ShoesFormFragment()
            val args = Bundle().apply {
                // PopupData is stored in the Bundle as a Gson JSON string, and onCreate decodes it
                // back with the same class.
                putString(ARG_DATA, Gson().toJson(data))
                putString(ARG_PRODUCT, product)
                putString(ARG_USER, user)
            }
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var gvShoeFavs: GridView

    private lateinit var etSearch: EditText
    private lateinit var job: Job

    private var product: String? = null
    private var data: PopupData? = null
    private var user: String? = null

    /**
     * A coroutine can only be launched after onCreate has assigned job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The job and the requester are created only when arguments exist, so the fragment must be
        // built through newInstance.
        arguments?.let {
            product = it.getString(ARG_PRODUCT)
            data = Gson().fromJson(
                it.getString(ARG_DATA),
                PopupData::class.java
            )
            user = it.getString(ARG_USER)
            job = Job()
            requester = SizeQuery(requireActivity())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shoes_form, container, false)
        initViews(view)
        setData()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending search would fill the grid of the view that is gone.
        job.cancelChildren()
    }

    private val searchTextWatcher = object : TextWatcher {
        // Holds the trimmed text of the latest scheduled search, shared by every pending
        // countdown.
        private var searchFor = ""

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // user typed: start countdown
            val searchText = s.toString().trim()
            // Changes that trim to the same text start no search, for example adding a trailing
            // space to "nik".
            if (searchText == searchFor) return
            searchFor = searchText
            launch {
                delay(300) // Waiting time to search
                // If "n" is typed at 0 ms and "ni" at 100 ms, the first countdown ends at 300 ms,
                // finds searchFor is "ni" and skips. Only "ni" is fetched, at 400 ms. Clearing the
                // field fetches with an empty query.
                if (searchText == searchFor) {
                    fetchData(searchText)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    }

    private lateinit var ivProductImage: ImageView

    private fun initViews(view: View) {
        initGrid(view)
        initImageProduct(view)
        initSearchEditText(view)
        initMeasuresButton(view)
    }

    private fun initGrid(view: View) {
        gvShoeFavs = view.findViewById(R.id.gv_shoe_favs)

        gvShoeFavs.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val shoeFav: ShoeFavs = (gvShoeFavs.adapter as ShoeFavsAdapter).getItem(position)
                // The cast holds because setData always installs a ShoeFavsAdapter.
                navigateToShoesSizeSelect(shoeFav)
            }
    }

    private fun initImageProduct(view: View) {
        ivProductImage = view.findViewById(R.id.iv_product_main)
        if (data?.image?.isNotBlank() == true) {
            Glide.with(this)
                .load(data?.image)
                .into(ivProductImage)
            // The image is shown only for a non-blank URL; otherwise the layout's own visibility
            // stays.
            ivProductImage.visibility = View.VISIBLE

        }
    }

    private fun initMeasuresButton(view: View) {
        view.findViewById<View>(R.id.tv_to_basic_measures)
            .setOnClickListener {
                navigateToYourMeasuresForm()
            }
    }

    private fun initSearchEditText(view: View) {
        etSearch = view.findViewById(R.id.etSearch)
        etSearch.addTextChangedListener(searchTextWatcher)
    }

    private fun setData() {
        // The popup's list is the starting content and the fallback that fetchData restores.
        gvShoeFavs.adapter = ShoeFavsAdapter(data!!.shoeFavs)
    }

    private fun fetchData(searchText:String) {
        launch {
            try {
                val shoeBrandRequest = ShoeBrandRequest()
                shoeBrandRequest.q = searchText
                // Only an exact "female" is sent as is; any other value, including null, is sent
                // as "male".
                shoeBrandRequest.sex = if (data?.sex.equals("female")) data?.sex else "male"
                val shoeBrandResponse = requester.shoeBrand(product!!, shoeBrandRequest)
                (gvShoeFavs.adapter as ShoeFavsAdapter).setItems(shoeBrandResponse.shoeFavs)
            }
            catch (e:SizeQueryException){
                // After a failed request the grid goes back to the popup's list, so results from
                // an earlier search are not left showing.
                e.printStackTrace()
                (gvShoeFavs.adapter as ShoeFavsAdapter).setItems(data!!.shoeFavs)
            }
        }
    }

    private fun navigateToYourMeasuresForm(){
        // Without a product or measurements the click does nothing; user must be non-null here, or
        // the !! throws.
        if (!product.isNullOrEmpty() && !data?.measurements.isNullOrEmpty()){
            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container,
                ShoesMeasuresFragment.newInstance(product!!, user!!, data!!))
                .addToBackStack(null)
                .commit()
        }
    }

    private fun navigateToShoesSizeSelect(shoeFavs: ShoeFavs){
        if (!product.isNullOrEmpty() && !data?.measurements.isNullOrEmpty()){
            requireActivity().supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.fragment_container,
                    ShoesSizeSelectFragment.newInstance(product!!, user!!, data!!, shoeFavs))
                .addToBackStack(null)
                .commit()
        }
    }
}
