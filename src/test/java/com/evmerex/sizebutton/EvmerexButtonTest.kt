/*
 * Drives EvmerexButton without React Native. Each test initializes one with a product and the user
 * tester, then reads its visibility and the shared SizeCache, waiting on the main looper whenever
 * the size service has to answer.
 */
package com.evmerex.sizebutton

import android.app.Activity
import android.view.View
import com.evmerex.sizebutton.cache.SizeCache
import com.evmerex.sizebutton.model.EvmerexButtonConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvmerexButtonTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val cache = SizeCache.getInstance(activity)

    private fun button(product: String) = EvmerexButton(activity).apply {
        initialize(EvmerexButtonConfiguration().also { it.productId = product; it.user = "tester" })
    }

    @Test
    fun aProductTheServiceShowsMakesTheButtonVisibleAndKeepsTheSk() {
        val button = button("MALE_UPPER")
        idleUntil("the button to show") { button.visibility == View.VISIBLE }
        assertFalse(cache.cacheSK.isNullOrEmpty())
    }

    @Test
    fun aProductTheServiceDoesNotShowLeavesTheButtonInvisible() {
        val button = button("HIDDEN_PRODUCT")
        // This product stays invisible, so the wait is on the cached display answer instead.
        idleUntil("the display answer") { cache.cacheDisplay["HIDDEN_PRODUCT"] != null }
        assertEquals(View.INVISIBLE, button.visibility)
    }

    @Test
    fun aServiceErrorIsCachedAndTheNextButtonIsGoneWithoutAQuery() {
        sizeService.service.stop()
        val first = button("MALE_UPPER")
        // With the service down, the failure is cached as show_product_error.
        idleUntil("the error to be cached") { cache.cacheDisplay["MALE_UPPER"] == "show_product_error" }
        assertEquals(View.INVISIBLE, first.visibility)

        sizeService.service.start()
        // The service runs again, yet a second button for the product is GONE at once, with no
        // looper round, because the cached error decides without a query.
        assertEquals(View.GONE, button("MALE_UPPER").visibility)
    }

    @Test
    fun aCachedRecommendationShowsItsTextAtOnce() {
        cache.cacheRecommend["MALE_UPPER"] = "EU 50"
        val button = button("MALE_UPPER")
        // A cached recommendation is shown and made visible during initialize, before any answer
        // comes.
        assertEquals("EU 50", button.text.toString())
        assertEquals(View.VISIBLE, button.visibility)
    }
}
