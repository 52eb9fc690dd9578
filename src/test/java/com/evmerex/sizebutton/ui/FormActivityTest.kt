/*
 * Opens FormActivity the way a button tap does and checks its screens. It covers the loader, then
 * the error screen when the size service is down or the form when it answers, the logo taken from
 * the intent, the privacy dialog, and an answer that arrives while the activity is stopped.
 */
package com.evmerex.sizebutton.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizebutton.openForm
import com.evmerex.sizebutton.screen
import com.evmerex.sizebutton.tapButton
import com.evmerex.sizebutton.ui.fragments.ErrorFragment
import com.evmerex.sizebutton.ui.fragments.MainFormFragment
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FormActivityTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    @Test
    fun showsTheLoaderThenTheErrorWhenTheSizeServiceIsDown() {
        sizeService.service.stop()
        // The three extras that a tap on the button puts, built by hand because no button turns
        // visible while the service is down.
        val intent = Intent(RuntimeEnvironment.getApplication(), FormActivity::class.java)
            .putExtra("PRODUCT_DATA_KEY", "MALE_UPPER")
            .putExtra("USER_RES_ID_KEY", "someone")
            .putExtra("LOGO_RES_ID_KEY", R.drawable.ic_evmerex_button)
        val activity = openForm(intent)
        assertTrue(activity.screen() is ErrorFragment)

        val logo = activity.findViewById<ImageView>(R.id.ivLogo)
        // On the error screen the logo is the one the intent passed.
        assertEquals(R.drawable.ic_evmerex_button, shadowOf(logo.drawable).createdFromResId)
        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tappingTheButtonOfABodyProductOpensTheBodyFormAndThePrivacyText() {
        val intent = tapButton("MALE_UPPER", R.drawable.ic_evmerex_button)
        assertEquals(FormActivity::class.java.name, intent.component?.className)
        assertEquals("MALE_UPPER", intent.getStringExtra("PRODUCT_DATA_KEY"))
        assertEquals("tester", intent.getStringExtra("USER_RES_ID_KEY"))
        assertEquals(R.drawable.ic_evmerex_button, intent.getIntExtra("LOGO_RES_ID_KEY", -1))

        val form = openForm(intent)
        assertTrue(form.screen() is MainFormFragment)
        val logo = form.findViewById<ImageView>(R.id.ivLogo)
        // The service's answer then replaces the intent's logo with another drawable.
        idleUntil("the service's logo") { logo.drawable != null && shadowOf(logo.drawable).createdFromResId != R.drawable.ic_evmerex_button }

        form.findViewById<View>(R.id.btnPrivacy).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anAnswerThatComesWhileTheFormIsStoppedShowsTheFormOnReturn() {
        val controller = Robolectric.buildActivity(FormActivity::class.java, tapButton("MALE_UPPER")).setup()
        // Stopping and saving state before the answer comes means the answer arrives after
        // onSaveInstanceState.
        controller.pause().stop().saveInstanceState(Bundle())
        // FormActivity's coroutine Job has no children once the query's coroutine has finished.
        idleUntil("the answer") { controller.get().coroutineContext[Job]!!.children.none() }
        controller.restart().resume()
        // The test expects the form screen once the activity is back in front.
        idleUntil("the form") { controller.get().screen() is MainFormFragment }
    }
}
