/*
 * Wraps a JSON-over-HTTP size service for an Android ViewModel: each public suspend call builds a
 * parameter map, forms a URL from scheme and baseDir, and runs the request under the class's own
 * IO scope. baseGetObject turns Volley's callbacks into a coroutine result, while getStringRequest
 * sends the map as a JSON body and returns the response text plus an error flag. Callers check
 * that flag, throw SizeQueryException on error, and otherwise parse the text with Gson into the
 * matching model. onCleared stops the shared queue and cancels the scope.
 */
package com.evmerex.sizequeryandroid

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmerex.sizebutton.cache.SizeCache
import com.evmerex.sizebutton.utils.LocaleUtils
import com.evmerex.sizequeryandroid.model.DisplayButtonResponse
import com.evmerex.sizequeryandroid.model.HeightImperial
import com.evmerex.sizequeryandroid.model.PopupData
import com.evmerex.sizequeryandroid.model.SaveRecommendRequest
import com.evmerex.sizequeryandroid.model.SaveRecommendResponse
import com.evmerex.sizequeryandroid.model.ShoeBrandRequest
import com.evmerex.sizequeryandroid.model.ShowBrandResponse
import io.sentry.android.core.SentryLogcatAdapter
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.floor

class SizeQuery(
    private val context: Context,
    private val user: String = "AnonymousUser",
    private val baseDir: String = "sizeservice.example/api/v1",
    private val scheme: String = "https"
): ViewModel() {
    /**
     * Its SupervisorJob means one failing call does not cancel other calls running in the same
     * scope.
     */
    protected val scope: CoroutineScope
    /**
     * One Volley queue, created in init and stopped in onCleared, carries every request this
     * instance makes.
     */
    private val queue: RequestQueue

    init {
        this.scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        this.queue = Volley.newRequestQueue(this.context);
    }

    override fun onCleared() {
        super.onCleared()
        // The queue is stopped before the scope is cancelled, so no new requests are dispatched
        // once the ViewModel is cleared.
        queue.stop()
        scope.cancel()
    }

    /**
     * Builds the request so that both outcomes resume cont with a pair: the text and false on
     * success, or an error message and true on failure.
     */
    private fun getStringRequest(
        method: Int,
        url: String,
        parameters: Map<String, Any?>,
        cont: Continuation<Pair<String, Boolean>>
    ): StringRequest {
        return object : StringRequest(
            method, url,
            Response.Listener { response ->
                cont.resume(response to false)
            },
            Response.ErrorListener { error ->
                val msg = error.message
                // The error body is decoded with the platform default charset, and is empty when
                // there is no network response at all.
                val dataMsg = error.networkResponse?.data?.let { String(it) } ?: ""
                SentryLogcatAdapter.d("SizeQuery", "$msg $dataMsg")
                // Failures come back as a value rather than an exception, so every caller must
                // test the second element of the pair.
                cont.resume("SizeQuery Error $msg" to true)
            }
        ) {
            // Volley calls this while sending, so a serialization failure is raised on Volley's
            // side, not inside the waiting coroutine.
            override fun getBody(): ByteArray {
                try {
                    val gson = Gson()
                    val body = gson.toJson(parameters)
                    return body.toByteArray()
                } catch (e: Exception) {
                    SentryLogcatAdapter.d("SizeQuery", "To json exception ${e.message}")
                    throw SizeQueryException("To json exception ${e.message}")
                }
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["content-type"] = "application/json"
                params["Accept"] = "application/json"
                return params
            }

            // Decodes with the charset from the headers, then re-reads the bytes as UTF-8
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                return try {
                    val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers))
                    val jsonString = String(response.data, charset)
                    Response.success(
                        jsonString.toByteArray(charset).toString(Charset.forName("UTF-8")),
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                } catch (e: UnsupportedEncodingException) {
                    // Response.error routes the failure to the ErrorListener above, so the caller
                    // still receives the error flag.
                    Response.error(ParseError(e))
                }
            }
        }
    }

    @Throws(SizeQueryException::class)
    private suspend fun baseGetObject(
        method: Int,
        url: String,
        parameters: Map<String, Any?>,
    ): Pair<String, Boolean> {
        // Suspends until one of the request's listeners resumes the continuation with the text and
        // flag pair.
        return suspendCoroutine { cont ->
            queue.add(
                getStringRequest(
                    method,
                    url,
                    parameters,
                    cont
                )
            )
        }
    }

    /**
     * Uses a JSON round trip to copy obj into type O; reified O lets the TypeToken keep generic
     * arguments such as List<Foo>.
     */
    inline fun <reified I, reified O> convert(obj: I): O {
        val gsonI = Gson()
        val jsonObj = gsonI.toJson(obj)
        val gsonO = Gson()
        return gsonO.fromJson(jsonObj, object : TypeToken<O>() {}.type)
    }

    @Throws(SizeQueryException::class)
    suspend fun displayButton(product: String): DisplayButtonResponse {
        val params = hashMapOf(
            "user" to user,
            "product" to product,
            "ref" to context.applicationContext.packageName,
            "language" to LocaleUtils.getCurrentLanguage()
        )
        val url = "$scheme://$baseDir/display-button"
        // Runs on the scope's IO dispatcher, under its SupervisorJob, so scope.cancel() in
        // onCleared also reaches this block.
        return withContext(scope.coroutineContext) {

            val res = baseGetObject(
                Request.Method.POST,
                url,
                params
            )

            // When the flag is true, first holds the "SizeQuery Error ..." text built by the
            // ErrorListener.
            if(res.second) {
                throw SizeQueryException(res.first)
            }
            Log.d("SizeQuery", res.first)
            try {
                Gson().fromJson(res.first, DisplayButtonResponse::class.java)
            } catch(e: Exception) {
                SentryLogcatAdapter.d("SizeQuery", "To json exception ${e.message}")
                throw SizeQueryException("${e.message}")
            }
        }
    }

    @Throws(SizeQueryException::class)
    suspend fun openPopup(product: String): PopupData {
        val params = hashMapOf(
            "user" to user,
            "product" to product,
            "ref" to context.applicationContext.packageName,
            "language" to LocaleUtils.getCurrentLanguage()
        )
        // The sk value from SizeCache is passed as a query parameter, while the other fields go in
        // the JSON body.
        val sk = SizeCache.getInstance(context).cacheSK
        val url = "$scheme://$baseDir/open-popup?sk=$sk"
        return withContext(scope.coroutineContext) {

            val res = baseGetObject(
                Request.Method.POST,
                url,
                params
            )

            if(res.second) {
                throw SizeQueryException(res.first)
            }
            Log.d("SizeQuery", res.first)
            try {
                Gson().fromJson(res.first, PopupData::class.java)
            } catch(e: Exception) {
                SentryLogcatAdapter.d("SizeQuery", "To json exception ${e.message}")
                throw SizeQueryException("${e.message}")
            }
        }
    }

    @Throws(SizeQueryException::class)
    suspend fun saveRecommend(product: String, data: SaveRecommendRequest): SaveRecommendResponse {
        // Starts from the fields of data as Gson writes them, so put calls below override any keys
        // of the same name.
        val params = hashMapOf(*serializeToMap(data).toList().toTypedArray()).apply {
            put("product", product)
            put("ref", context.applicationContext.packageName)
            put("language", LocaleUtils.getCurrentLanguage())
            // Matches any metricSystem value that contains "imperial"; otherwise height is sent
            // unchanged.
            if(data.metricSystem?.contains("imperial") == true && data.height != null) {
                // Height in inches, split into feet and remaining inches
                val heightData = data.height?.toFloat()!!
                // For example, a height of 70 gives floor(70 / 12) = 5 feet and 70 % 12 = 10
                // inches.
                val totalFt = floor(heightData / 12f)
                val inch = heightData % 12f
                put("height", HeightImperial(totalFt, inch))
            }
        }
        val sk = SizeCache.getInstance(context).cacheSK
        val url = "$scheme://$baseDir/save-recommend?sk=$sk"
        return withContext(scope.coroutineContext) {
            val res = baseGetObject(
                Request.Method.POST,
                url,
                params
            )
            if(res.second) {
                throw SizeQueryException(res.first)
            }
            // This parse is not wrapped in a try, so malformed text raises Gson's own exception
            // instead of SizeQueryException.
            Gson().fromJson(res.first, SaveRecommendResponse::class.java)
        }
    }

    @Throws(SizeQueryException::class)
    suspend fun shoeBrand(product: String, data: ShoeBrandRequest): ShowBrandResponse {
        val params = hashMapOf(*serializeToMap(data).toList().toTypedArray()).apply {
            put("product", product)
            put("ref", context.applicationContext.packageName)
            // The result count is fixed at 12, and no language is sent for this call.
            put("limit", 12)
        }
        val url = "$scheme://$baseDir/shoe-brand"
        return withContext(scope.coroutineContext) {
            val res = baseGetObject(
                Request.Method.POST,
                url,
                params
            )
            if(res.second) {
                throw SizeQueryException(res.first)
            }
            Gson().fromJson(res.first, ShowBrandResponse::class.java)
        }
    }

    /**
     * Round-trips data through JSON, so nested objects come back as maps and numbers as Double (5
     * becomes 5.0), and Gson leaves out null fields by default.
     */
    fun <T> serializeToMap(data: T): Map<String, Any> {
        val gson = Gson()
        val jsonObj = gson.toJson(data)
        return gson.fromJson(jsonObj, object : TypeToken<Map<String, Any>>() {}.type)
    }
}
