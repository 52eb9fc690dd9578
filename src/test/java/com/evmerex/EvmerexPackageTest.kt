package com.evmerex

import android.graphics.Color
import android.view.View
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.cache.SizeCache
import com.evmerex.sizebutton.events.RecommendSizeEvent
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizequeryandroid.model.SaveRecommendResponse
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reactnative.ShadowArguments
import reactnative.ShadowReactBridge

@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowArguments::class, ShadowReactBridge::class],
    instrumentedPackages = ["com.facebook.react.bridge.Arguments", "com.facebook.react.bridge.ReactBridge"]
)
class EvmerexPackageTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    private val host = ReactHost()

    @Test
    fun thePackageGivesOnlyTheButtonsViewManager() {
        assertEquals(listOf("EvmerexButton"), host.managers.map { it.name })
        assertTrue(EvmerexPackage().createNativeModules(host.context).isEmpty())
    }

    @Test
    fun aBatchWithProductAndUserConfiguresTheButtonAndTitleAndColourComeAfter() {
        val button = host.button(
            "productId", "MALE_UPPER", "user", "tester", "title", "Find my size", "titleColor", Color.GREEN.toDouble(),
            "logoResName", "logo_evmerex_v1", "iconResName", "logo_evmerex_v1"
        )
        // The button turns visible only after the size service answers.
        idleUntil("the button to show") { button.visibility == View.VISIBLE }
        assertEquals("Find my size", button.text.toString())
        assertEquals(Color.GREEN, button.currentTextColor)
        // compoundDrawables[0] is the left drawable, here the icon named in the batch resolved to
        // its drawable id.
        assertEquals(R.drawable.logo_evmerex_v1, shadowOf(button.compoundDrawables[0]).createdFromResId)
        button.performClick()
        assertEquals(R.drawable.logo_evmerex_v1, shadowOf(host.activity).nextStartedActivity.getIntExtra("LOGO_RES_ID_KEY", -1))

        // Names with no drawable behind them: the icon falls back to ic_evmerex_button. The form
        // receives 0 as its logo rather than the -1 default, so the extra is still put.
        val unknownLogo = host.button("productId", "MALE_UPPER", "user", "tester", "logoResName", "no_such_logo", "iconResName", "no_such_icon")
        assertEquals(R.drawable.ic_evmerex_button, shadowOf(unknownLogo.compoundDrawables[0]).createdFromResId)
        unknownLogo.performClick()
        assertEquals(0, shadowOf(host.activity).nextStartedActivity.getIntExtra("LOGO_RES_ID_KEY", -1))
    }

    @Test
    fun aBatchWithoutUserConfiguresNothing() {
        val button = host.button("productId", "FEMALE_LOWER", "title", "Find my size")
        // A condition that is already true runs one 250 ms round of the looper, letting anything
        // the batch posted happen before the test checks that nothing did.
        idleUntil("the batch to settle") { true }
        assertFalse(SizeCache.getInstance(host.activity).cacheDisplay.containsKey("FEMALE_LOWER"))
        // Without a user the title in the batch is not applied either, and the text stays
        // buttons_recommendme.
        assertEquals(host.activity.getString(R.string.buttons_recommendme), button.text.toString())
    }

    @Test
    fun aRecommendationForTheButtonsProductReachesTheButtonTheCacheAndJavaScript() {
        val button = host.button("productId", "MALE_UPPER", "user", "tester")
        idleUntil("the button to show") { button.visibility == View.VISIBLE }
        val response = SaveRecommendResponse("evmerex", hashMapOf(), "ok", "u", true, "Your size", "50", "EU 50", "EU", "MATCH")

        // An event for another product is dropped. The assertions follow post with no looper
        // round, so the button handles each event during post itself.
        EventBus.getDefault().post(RecommendSizeEvent().apply { productId = "FEMALE_LOWER"; this.response = response })
        assertTrue(host.events.isEmpty())
        EventBus.getDefault().post(RecommendSizeEvent().apply { productId = "MALE_UPPER"; this.response = response })

        assertEquals("50", button.text.toString())
        assertEquals("50", SizeCache.getInstance(host.activity).cacheRecommend["MALE_UPPER"])
        val (tag, name, event) = host.events.single()
        // The event goes to the button's own view id, with sizeCountry taken from the response,
        // here EU 50.
        assertEquals(listOf(button.id, "recommendedSize", "EU 50"), listOf(tag, name, event?.getString("sizeCountry")))
    }
}
