package com.evmerex.sizebutton.ui

import android.content.Intent
import android.widget.ImageView
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizebutton.ui.fragments.ErrorFragment
import com.evmerex.sizebutton.ui.fragments.LoaderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormActivityErrorTest {

    @Test
    fun showsTheLoaderThenTheErrorWhenTheSizeServiceIsDown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FormActivity::class.java)
            .putExtra("PRODUCT_DATA_KEY", "UNREACHABLE_PRODUCT")
            .putExtra("USER_RES_ID_KEY", "someone")
            .putExtra("LOGO_RES_ID_KEY", R.drawable.ic_evmerex_button)
        val activity = Robolectric.buildActivity(FormActivity::class.java, intent).setup().get()
        val current = { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) }

        assertTrue(current() is LoaderFragment)
        idleUntil("the error screen") { current() is ErrorFragment }

        val logo = activity.findViewById<ImageView>(R.id.ivLogo)
        assertEquals(R.drawable.ic_evmerex_button, shadowOf(logo.drawable).createdFromResId)
        activity.findViewById<android.view.View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }
}
