/*
 * Robolectric tests of the results step of the size form, run against the size service that
 * SizeServiceRule provides. Each test opens the form from a product button, walks to the
 * recommendation through recommend(), and checks what is shown. The checks cover the matched size
 * and its other size systems, the event posted on finish, the overflow, underflow and
 * failed-status messages, and the layout's own error text. One test drives the activity's
 * lifecycle to check that the request goes out once and that an answer reaching a destroyed screen
 * raises nothing.
 */
package com.evmerex.sizebutton.ui.fragments

import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.click
import com.evmerex.sizebutton.clickTo
import com.evmerex.sizebutton.events.RecommendSizeEvent
import com.evmerex.sizebutton.formController
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizebutton.openForm
import com.evmerex.sizebutton.screen
import com.evmerex.sizebutton.tapButton
import com.evmerex.sizebutton.text
import com.evmerex.sizebutton.type
import com.evmerex.sizebutton.ui.FormActivity
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.google.gson.Gson
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultsFragmentTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    /**
     * Filled by onEvent only while this object is registered on the default EventBus; single()
     * later fails if no event or more than one arrived.
     */
    private val events = mutableListOf<RecommendSizeEvent>()

    @Subscribe
    fun onEvent(event: RecommendSizeEvent) {
        events.add(event)
    }

    /** Goes through the last step to the result, or to the error screen that replaces it. */
    private fun recommend(form: FormActivity) {
        form.clickTo<LastStepFormFragment>(R.id.btn_main_continue)
        form.click(R.id.btn_recommend_me)
        // The condition accepts either outcome, so a failed answer does not stall here; callers
        // tell the two apart by the text they assert.
        idleUntil("the result") { form.screen() is ErrorFragment || form.text(R.id.tvRecommendSizeInfo).isNotEmpty() }
    }

    @Test
    fun aMatchShowsTheSizeAndItsOtherSystemsAndFinishPostsTheEvent() {
        val form = openForm(tapButton("MALE_UPPER"))
        recommend(form)
        assertEquals("EU 50", form.text(R.id.tvRecommendSizeInfo))

        val systems = form.findViewById<RadioGroup>(R.id.radioGroup)
        // The system buttons list the other systems first and the result's own system, EU, last.
        assertEquals(listOf("UK", "US", "EU"), systems.children.map { (it as RadioButton).text.toString() }.toList())
        (systems.getChildAt(0) as RadioButton).performClick()
        // Checking the first button, UK, swaps the shown size to that system's value.
        assertEquals("UK 40", form.text(R.id.tvRecommendSizeInfo))

        // Registering only around the click keeps out events posted earlier, and the finally block
        // unregisters even if the click throws, so no stale subscriber stays on the shared bus.
        EventBus.getDefault().register(this)
        try {
            form.findViewById<android.view.View>(R.id.btnRecommendFinish).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals("MALE_UPPER", events.single().productId)
        // The event carries the size in the result's own system, 50, not the UK size picked above.
        assertEquals("50", events.single().response.evmerexSize)
        assertTrue(form.isFinishing)
    }

    @Test
    fun theRequestIsSentOnceAndAnAnswerAfterTheScreenIsGoneIsDropped() {
        // The controller lets the test move this activity through its lifecycle; get() gives the
        // activity.
        val back = formController(tapButton("MALE_UPPER"))
        recommend(back.get())
        val results = back.get().screen() as ResultsFragment
        // Stopping and resuming would rerun any start-time work, and the fragment must not send
        // its request again.
        back.pause().stop().restart().resume()
        // Waits until the fragment's coroutine Job has no running children, so any request started
        // by the restart has ended before the buttons are counted.
        idleUntil("any second answer") { results.coroutineContext[Job]!!.children.none() }
        // Three buttons, the same UK, US and EU that one answer gives.
        assertEquals(3, back.get().findViewById<RadioGroup>(R.id.radioGroup).childCount)

        val crashes = mutableListOf<Throwable>()
        // Exceptions not caught on this thread are collected here rather than ending the run, so a
        // crash from a late answer shows up in the list.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val left = formController(tapButton("MALE_UPPER"))
        left.get().clickTo<LastStepFormFragment>(R.id.btn_main_continue)
        left.get().click(R.id.btn_recommend_me)
        // Runs the pending transaction now, so screen() returns the ResultsFragment while its
        // request is still out.
        left.get().supportFragmentManager.executePendingTransactions()
        val leaving = left.get().screen() as ResultsFragment
        // The screen is destroyed before its answer can arrive.
        left.pause().stop().destroy()
        idleUntil("the answer") { leaving.coroutineContext[Job]!!.children.none() }
        // Setting null makes the thread fall back to its thread group's handler again for later
        // tests.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun overflowAndUnderflowShowTheirMessagesAndStartAgainReturnsToTheFirstForm() {
        val form = openForm(tapButton("MALE_UPPER"))
        // A metric height of 205 should fall beyond the size chart and give the OVERFLOW message.
        form.type(R.id.ti_et_height_metric, "205")
        recommend(form)
        assertEquals(form.getString(R.string.OVERFLOW), form.text(R.id.tv_message))
        // Starting again returns to the first form, whose height field the second run retypes.
        form.clickTo<MainFormFragment>(R.id.btnRecommendStart)

        form.type(R.id.ti_et_height_metric, "145")
        recommend(form)
        assertEquals(form.getString(R.string.UNDERFLOW), form.text(R.id.tv_message))
    }

    @Test
    fun aFailedStatusShowsItsMessageAndAServiceErrorTheLayoutsMessage() {
        val form = openForm(tapButton("MALE_UPPER"))
        // The first screen's ARG_DATA argument holds the PopupData as JSON, which the
        // ResultsFragment built below needs.
        val popupData = Gson().fromJson(form.screen()!!.requireArguments().getString("ARG_DATA"), PopupData::class.java)
        // An empty SaveRecommendRequest sends no measures; the test expects a failed status whose
        // own message, Request failed, is shown as is.
        form.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ResultsFragment.newInstance("MALE_UPPER", SaveRecommendRequest(), popupData))
            .addToBackStack(null)
            .commit()
        idleUntil("the error") { form.screen() is ErrorFragment }
        assertEquals("Request failed", form.text(R.id.tv_message))

        form.clickTo<MainFormFragment>(R.id.btnRecommendStart)
        // With the service stopped the request gets no answer, so the layout's error_message
        // string is shown instead of a message from the service.
        sizeService.service.stop()
        recommend(form)
        assertEquals(form.getString(R.string.error_message), form.text(R.id.tv_message))
    }
}
