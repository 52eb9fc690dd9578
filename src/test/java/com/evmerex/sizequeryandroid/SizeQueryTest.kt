/*
 * Tests SizeQuery against the size service that SizeServiceRule provides. The first test checks
 * that an imperial height of 70.5 gives size 135, while the same number read as cm underflows. The
 * second checks that clearing the ViewModelStore that holds a SizeQuery stops the Volley threads
 * that the query started. call() runs a suspend call on the main dispatcher and waits on the test
 * thread for its outcome.
 */
package com.evmerex.sizequeryandroid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.android.volley.NetworkDispatcher
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.cache.SizeCache
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SaveRecommendResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SizeQueryTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    private val context = RuntimeEnvironment.getApplication()
    private val query = SizeQuery(context, "tester")

    private fun <T> call(block: suspend () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps a thrown exception so that getOrThrow can rethrow it on the test
        // thread.
        CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
        idleUntil("the size service") { result != null }
        return result!!.getOrThrow()
    }

    private fun size(height: String, system: String): SaveRecommendResponse =
        call { query.saveRecommend("SKI_POLES", SaveRecommendRequest(height = height, metricSystem = system)) }

    @Test
    fun anImperialHeightInInchesIsSentAsFeetAndInches() {
        // The sk from displayButton goes into the SizeCache before the save-recommend calls are
        // made.
        SizeCache.getInstance(context).cacheSK = call { query.displayButton("SKI_POLES") }.sk
        // Read as inches, 70.5 is 179 cm and gives size 135; read as cm, the same number is too
        // short and underflows.
        assertEquals("135", size("70.5", "imperial").evmerexSize)
        assertEquals("UNDERFLOW", size("70.5", "metric").evmerexSizeResult)
    }

    @Test
    fun clearingTheQueryStopsItsRequestThreads() {
        // Counts the live network threads of Volley's request queues.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }
        val store = ViewModelStore()
        val before = dispatchers()
        ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SizeQuery(context, "tester") as T
        }).get(SizeQuery::class.java)
        // Volley starts four network dispatcher threads by default, and one SizeQuery adds exactly
        // those four.
        assertEquals(before + 4, dispatchers())
        // Clearing the store calls the ViewModel's onCleared, after which the four threads must
        // end.
        store.clear()
        idleUntil("the threads to stop") { dispatchers() == before }
    }
}
