package com.evmerex.sizebutton

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evmerex.sizebutton.cache.SizeCache
import com.evmerex.sizebutton.model.EvmerexButtonConfiguration
import com.evmerex.sizebutton.model.SharedSexProfile
import com.evmerex.sizebutton.ui.FormActivity
import com.evmerex.sizebutton.ui.fragments.LoaderFragment
import com.evmerex.sizebutton.ui.fragments.ResultsFragment
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sizeservice.SizeService
import java.time.Duration

/**
 * Runs the paused main looper until the condition holds: coroutines on Dispatchers.Main, Volley's
 * deliveries and fragment transactions all post to it. Each round moves the clock on past the
 * screens' slide animations, so that a screen that leaves is gone.
 */
fun idleUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        if (condition()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
    }
}

/**
 * Starts the size-service stand-in before each test and stops it after. SizeCache and
 * SharedSexProfile live as long as the test JVM, so they are emptied first.
 */
class SizeServiceRule : ExternalResource() {
    val service = SizeService()

    override fun before() {
        val cache = SizeCache.getInstance(RuntimeEnvironment.getApplication())
        cache.cacheDisplay.clear()
        cache.cacheRecommend.clear()
        cache.cacheSK = ""
        SharedSexProfile.clearValues()
        service.start()
    }

    override fun after() = service.stop()
}

/** What a tap on a shown button for the product starts, as a person gets it. */
fun tapButton(product: String, logo: Int = R.drawable.logo_evmerex_v1): Intent {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    val button = EvmerexButton(host)
    button.initialize(EvmerexButtonConfiguration().also {
        it.productId = product
        it.user = "tester"
        it.logoResId = logo
    })
    idleUntil("the button to show") { button.visibility == View.VISIBLE }
    button.performClick()
    return shadowOf(host).nextStartedActivity
}

/**
 * Starts FormActivity with the intent, checks that it shows the loader first, and waits until the
 * size service's answer replaces it.
 */
fun openForm(intent: Intent): FormActivity = formController(intent).get()

/** As openForm, for a test that also drives the activity's lifecycle. */
fun formController(intent: Intent): ActivityController<FormActivity> {
    val controller = Robolectric.buildActivity(FormActivity::class.java, intent)
    val shown = mutableListOf<Fragment>()
    controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                shown.add(f)
            }
        }, false
    )
    val form = controller.setup().get()
    idleUntil("the form") { form.screen() !is LoaderFragment }
    assertTrue("the loader shows first", shown.first() is LoaderFragment)
    return controller
}

fun FormActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

fun FormActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun FormActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun FormActivity.click(id: Int) = findViewById<View>(id).performClick()

fun FormActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

/** The request that a screen was handed: the last step keeps it as ARG_REQUEST, the result as ARG_DATA. */
fun Fragment.request(): SaveRecommendRequest = Gson().fromJson(
    requireArguments().getString(if (this is ResultsFragment) "ARG_DATA" else "ARG_REQUEST"), SaveRecommendRequest::class.java
)

/** Clicks and checks that the screen stays where it is. */
inline fun <reified T : Fragment> FormActivity.clickStays(id: Int) {
    click(id)
    idleUntil("the click to settle") { true }
    assertTrue("still on ${T::class.java.simpleName}", screen() is T)
}

/** Clicks and waits until the screen is of the given kind. */
inline fun <reified T : Fragment> FormActivity.clickTo(id: Int): T {
    click(id)
    idleUntil(T::class.java.simpleName) { screen() is T }
    return screen() as T
}
