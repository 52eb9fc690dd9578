/*
 * Shows a portrait-only sizing screen that reads product, user and logo extras and then requests
 * popup data on a coroutine tied to the activity's job. While the request runs, a loader is shown;
 * it is then replaced by a shoes form, a main form or an error screen. Every fragment change goes
 * through replaceFragment. If state is already saved, that method keeps one waiting screen, which
 * onResumeFragments shows later.
 */
package com.evmerex.sizebutton.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.ui.dialog.PrivacyDialog
import com.evmerex.sizebutton.ui.fragments.ErrorFragment
import com.evmerex.sizebutton.ui.fragments.LoaderFragment
import com.evmerex.sizebutton.ui.fragments.MainFormFragment
import com.evmerex.sizebutton.ui.fragments.ShoesFormFragment
import com.evmerex.sizequeryandroid.SizeQuery
import com.evmerex.sizequeryandroid.SizeQueryException

import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class FormActivity : AppCompatActivity(), CoroutineScope {

    private lateinit var activity: FormActivity
    private lateinit var job: Job
    private lateinit var requester: SizeQuery
    private var productId = "BABY_UPPER"
    private var logoUrl: String? = null
    private var logoResId = R.drawable.logo_evmerex_v1
    private var user = "AnonymousUser"
    // A screen that came while the state was saved, shown when the activity resumes.
    private var pendingFragment: Fragment? = null

    /**
     * Coroutines run on the main thread and stop when job is cancelled in onDestroy. job must be
     * set in initializeRequester before the first launch.
     */
    override val coroutineContext: CoroutineContext get() = this.job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)

        activity = this

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.hide()

        // Extras are read first so that SizeQuery gets the passed user and initializeLogo can show
        // a passed logo resource.
        getIntentExtras()
        initializeRequester()
        initializePrivacyButton()
        initializeLogo()
        initializeCloseButton()
        fetchPopupData()
    }

    private fun fetchPopupData() {
        showLoader()

        launch {
            try {
                // Only SizeQueryException is caught below; any other exception leaves the
                // coroutine.
                val popupData = requester.openPopup(productId)

                logoUrl = popupData.logo
                // Runs the logo setup again, so a non-blank URL from the response replaces the
                // local resource through Glide.
                initializeLogo()

                // A zone of "shoes" selects the shoes form; any other zone, null included, selects
                // the main form.
                if (popupData.zone == "shoes") {
                    replaceFragment(
                        ShoesFormFragment.newInstance(productId, user, popupData),
                        R.id.fragment_container
                    )
                } else {
                    replaceFragment(
                        MainFormFragment.newInstance(productId, user, popupData),
                        R.id.fragment_container
                    )
                }
            } catch (exception: SizeQueryException) {

                exception.printStackTrace()
                replaceFragment(ErrorFragment.newInstance(), R.id.fragment_container)

            }
        }
    }

    private fun getIntentExtras() {
        if (intent.getStringExtra("PRODUCT_DATA_KEY") != null) productId =
            intent.getStringExtra("PRODUCT_DATA_KEY").toString()
        if (intent.getStringExtra("USER_RES_ID_KEY") != null) user =
            intent.getStringExtra("USER_RES_ID_KEY").toString()
        // The value -1 means the extra is absent, so the default logo resource stays.
        val logoResIdExtra = intent.getIntExtra("LOGO_RES_ID_KEY", -1)
        if (logoResIdExtra != -1) logoResId = logoResIdExtra
    }

    private fun initializeCloseButton() {
        findViewById<View>(R.id.close).setOnClickListener { finish() }
    }

    private fun initializeLogo() {
        val logo = findViewById<ImageView>(R.id.ivLogo)

        // Before popup data arrives, logoUrl is null, so the local logoResId is shown.
        if (logoUrl == null || logoUrl!!.isBlank()) {
            logo.setImageResource(logoResId)
        } else {
            Glide.with(this).load(logoUrl).into(logo)
        }
    }

    private fun initializePrivacyButton() {
        findViewById<Button>(R.id.btnPrivacy).setOnClickListener { PrivacyDialog().show(this) }
    }

    private fun initializeRequester() {
        job = Job()
        requester = SizeQuery(this, user)
    }

    private fun replaceFragment(fragmentInstance: Fragment, containerId: Int) {
        // A commit after state is saved throws IllegalStateException, so the fragment is stored
        // instead. A later call overwrites it, and only the latest one is shown.
        if (!activity.supportFragmentManager.isStateSaved) {
            activity.supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                replace(containerId, fragmentInstance)
                commit()
            }
        } else {
            pendingFragment = fragmentInstance
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        pendingFragment?.let {
            // Cleared before the replay so the fragment is shown once; if state is saved again,
            // replaceFragment stores it again.
            pendingFragment = null
            replaceFragment(it, R.id.fragment_container)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the popup request so it cannot change fragments after the activity is destroyed.
        job.cancel()
    }

    private fun showLoader() {
        replaceFragment(LoaderFragment.newInstance(), R.id.fragment_container)
    }
}
