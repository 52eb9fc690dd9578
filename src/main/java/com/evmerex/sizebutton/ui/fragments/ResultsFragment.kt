/*
 * Shows a size recommendation for one product. newInstance packs the product, request and popup
 * data into the arguments, and onCreate reads them back. onStart then sends the request through
 * SizeQuery on the fragment's own main-thread coroutine scope. A MATCH result fills the text and
 * the size-system radio buttons, and any other outcome replaces the screen with ErrorFragment. The
 * finish button posts the saved response on EventBus and closes the activity, while the start
 * button clears the back stack.
 */
package com.evmerex.sizebutton.ui.fragments

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.greenrobot.eventbus.EventBus
import com.google.gson.Gson
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.events.RecommendSizeEvent
import com.evmerex.sizebutton.utils.ShoeStringHelper
import com.evmerex.sizequeryandroid.SizeQuery
import com.evmerex.sizequeryandroid.SizeQueryException
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SaveRecommendResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ResultsFragment : Fragment(), CoroutineScope {

    // View id of the radio button for the recommended size system
    private val DEFAULT_VALUE = 999

    companion object {

        /**
         * Request and popup data travel as Gson JSON strings, and the three bundle keys must match
         * the ones onCreate reads.
         */
        @JvmStatic
        fun newInstance(
            product: String,
            request: SaveRecommendRequest,
            popupData: PopupData
        ): ResultsFragment {
            val fragment = ResultsFragment()
            val bundle = Bundle()
            bundle.putString("ARG_DATA", Gson().toJson(request))
            bundle.putString("ARG_POPUP_DATA", Gson().toJson(popupData))
            bundle.putString("ARG_PRODUCT", product)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * These are set in onCreate from the arguments and stay null when the arguments or a key are
     * missing.
     */
    private var request: SaveRecommendRequest? = null
    private var product: String? = null
    private var popUpData: PopupData? = null

    /**
     * This stays null until a fetch succeeds, and onStart checks it before fetching. The finish
     * button also sends it with the event.
     */
    private var saveRecommendResponse: SaveRecommendResponse? = null

    private lateinit var rootView: View

    private lateinit var tvRecommendSizeInfo: TextView
    private lateinit var pbRecommended: ProgressBar
    private lateinit var radioGroup: RadioGroup
    private lateinit var btnRecommendFinish: Button
    private lateinit var btnRecommendStart: Button

    private lateinit var job : Job
    /**
     * Coroutines launched here run on the main thread, so the result handlers can touch views
     * directly.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private lateinit var requester: SizeQuery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            product = it.getString("ARG_PRODUCT")
            // Gson returns null for a null JSON string, so a missing key leaves the field null
            // rather than throwing.
            request = Gson().fromJson(it.getString("ARG_DATA"), SaveRecommendRequest::class.java)
            popUpData = Gson().fromJson(it.getString("ARG_POPUP_DATA"), PopupData::class.java)
            it.getString("ARG_DATA")?.let { data -> Log.d("REQUEST", data) }
        }
        // A SupervisorJob keeps the scope usable after onStop cancels its children, so a later
        // onStart can launch again.
        job = SupervisorJob()
        requester = SizeQuery(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching to the container, because the fragment manager
        // adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_results, container, false)
        initViews(rootView)
        return rootView
    }

    private fun initViews(view: View) {

        tvRecommendSizeInfo = view.findViewById(R.id.tvRecommendSizeInfo)
        pbRecommended = view.findViewById(R.id.pbRecommended)
        btnRecommendFinish = view.findViewById(R.id.btnRecommendFinish)
        btnRecommendStart = view.findViewById(R.id.btnRecommendStart)
        radioGroup = view.findViewById(R.id.radioGroup)

        btnRecommendFinish.setOnClickListener {
            sendRecommendSizeEvent()
            // The event is posted before the activity finishes, so subscribers receive it while
            // the activity still exists.
            requireActivity().finish()
        }

        btnRecommendStart.setOnClickListener {
           navigateToStart()
        }
    }

    override fun onStart() {
        super.onStart()
        // A start after the answer came keeps the result shown, so it is neither saved nor added
        // again.
        if (saveRecommendResponse == null) fetchRecommend()
    }

    override fun onStop() {
        super.onStop()
        // A request still running ends with the screen; the next onStart sends it again.
        job.cancelChildren()
    }

    private fun fetchRecommend(){
        // If the product or request is missing, no call is made and the error screen opens with
        // its default text.
        if(product != null && request != null){
            launch {
                try {
                    saveRecommendResponse = requester.saveRecommend(product!!, request!!)
                    // A "fail" status gets a fixed message. Otherwise the result string decides:
                    // OVERFLOW and UNDERFLOW map to string resources, MATCH shows the size, and
                    // any other value opens the error screen with a null message.
                    if(saveRecommendResponse!!.status != "fail"){
                        when(saveRecommendResponse!!.evmerexSizeResult){
                            "OVERFLOW" -> navigateToError(getString(R.string.OVERFLOW))
                            "UNDERFLOW" -> navigateToError(getString(R.string.UNDERFLOW))
                            "MATCH" -> showRecommended(saveRecommendResponse!!)
                            else -> navigateToError(null)
                        }
                    }else{
                        navigateToError("Request failed")
                    }
                } catch (e: SizeQueryException) {
                    // Only SizeQueryException is caught here, and other exception types are not
                    // handled in this block.
                    e.printStackTrace()
                    navigateToError(null)
                }
            }
        }else{
            navigateToError(null)
        }
    }

    @SuppressLint("ResourceType")
    private fun showRecommended(response: SaveRecommendResponse) {
        pbRecommended.visibility = View.GONE
        tvRecommendSizeInfo.visibility = View.VISIBLE
        btnRecommendStart.isEnabled = true
        btnRecommendFinish.isEnabled = true
        // Products whose name contains "SHOES" get shoe formatting with the flag false. The event
        // built in sendRecommendSizeEvent uses true.
        if(product?.contains("SHOES") == true){
            tvRecommendSizeInfo.text = ShoeStringHelper.formatShoeResultString(response.evmerexSizeCountry, false)
        }else{
            tvRecommendSizeInfo.text = response.evmerexSizeCountry
        }
        val extraValues = response.extra
        if(extraValues != null && extraValues.isNotEmpty()){
            // Both arrays come from the same map, so index i in keys lines up with index i in
            // values. The listener relies on this when it reads values[checkedId].
            val keys = extraValues.keys.toTypedArray()
            val values = extraValues.values.toTypedArray()
            // The recommended system is seeded first, so an extra entry for it gets no button of
            // its own. For example, with extra {EU:42, US:9} and system EU, only US gets a button
            // (id 1), and EU becomes the default button 999.
            val usedSystems = mutableSetOf(response.evmerexSizeCountrySystem)
            keys.forEachIndexed { index, key ->

                if (!usedSystems.contains(key)) {
                    val rbButton = RadioButton(rootView.context)
                    rbButton.layoutParams = getRadioButtonLayout()
                    rbButton.text = key
                    addTintColor(rbButton)
                    // The id is the key's position in the array, not a count of buttons added, so
                    // skipped keys leave gaps but the lookup still matches.
                    rbButton.id = index
                    radioGroup.addView(rbButton)
                    usedSystems.add(key)
                }

            }
            val defaultRB = RadioButton(rootView.context)
            defaultRB.layoutParams = getRadioButtonLayout()
            defaultRB.text = response.evmerexSizeCountrySystem
            defaultRB.id = DEFAULT_VALUE
            addTintColor(defaultRB)
            radioGroup.addView(defaultRB)
            // The default button is checked before the listener is attached, so this first check
            // does not rewrite the text.
            radioGroup.check(DEFAULT_VALUE)
            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                if (checkedId == DEFAULT_VALUE) {
                    // Choosing the default shows the raw country size, without the shoe formatting
                    // applied above.
                    tvRecommendSizeInfo.text = response.evmerexSizeCountry
                } else {
                    tvRecommendSizeInfo.text = values[checkedId]
                }
            }
            radioGroup.visibility = View.VISIBLE
        }
    }

    private fun getRadioButtonLayout(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun addTintColor(button: RadioButton) {
        // The unchecked state comes first and the checked state second, and both use the primary
        // colour.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val colors = intArrayOf(
            ContextCompat.getColor(requireContext(), R.color.colorPrimary),
            ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        button.buttonTintList = ColorStateList(states, colors)
        button.invalidate()
    }

    private fun navigateToError(message: String?) {
        // The whole back stack is cleared before the error fragment replaces the container. The
        // replacement is pushed as a new back-stack entry.
        requireActivity().supportFragmentManager
            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        requireActivity().supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(R.id.fragment_container, ErrorFragment.newInstance(message))
            .addToBackStack(null)
            .commit()
    }

    private fun navigateToStart() {
        // Popping inclusively with a null name removes every back-stack entry, which returns the
        // container to its state before the first one.
        requireActivity().supportFragmentManager
            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun sendRecommendSizeEvent(){
        val event = RecommendSizeEvent()
        event.productId = product
        event.response = saveRecommendResponse
        if(product?.contains("SHOES") == true){
            val shoeSize = saveRecommendResponse?.let { ShoeStringHelper.formatShoeResultString(it.evmerexSizeCountry, true) }.toString()
            // event.response refers to the same object as saveRecommendResponse, so this rewrites
            // evmerexSize on the stored response as the quick-size text followed by the formatted
            // size.
            event.response?.evmerexSize = "${saveRecommendResponse?.evmerexQuicksizeText} $shoeSize"
        }
        EventBus.getDefault().post(event)
    }
}
