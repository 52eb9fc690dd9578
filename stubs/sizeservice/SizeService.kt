/*
 * Stand-in for the remote size service that SizeQuery calls at https://sizeservice.example/api/v1.
 * The real service can't be had here, so this small server answers the same four POST calls
 * (display-button, open-popup, save-recommend, shoe-brand) from the catalogue beside this file
 * (catalogue.json), working each answer out from the request. It serves HTTPS on this machine with
 * the certificate that certs.sh makes; the test JVM reaches it through a hosts file and a trust
 * store (see the README).
 */
package sizeservice

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.floor
import kotlin.math.roundToInt

class SizeService {
    private val catalogue = JsonParser.parseString(File("stubs/sizeservice/catalogue.json").readText()).asJsonObject
    private var server: HttpsServer? = null

    fun start(): SizeService {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("sizeservice.keystore", "target/sizeservice/server.p12"))
            .use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/api/v1/") { exchange -> serve(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val (status, answer) = try {
            val call = exchange.requestURI.path.removePrefix("/api/v1/")
            val sk = exchange.requestURI.query?.split("&")?.firstOrNull { it.startsWith("sk=") }?.removePrefix("sk=")
            val body = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
            answer(call, sk, body)
        } catch (e: Exception) {
            400 to message("bad request: ${e.message}")
        }
        val bytes = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The HTTP status and JSON answer of one call. */
    private fun answer(call: String, sk: String?, body: JsonObject): Pair<Int, JsonElement> {
        val productId = body.text("product")
        val product = productId?.let { catalogue.getAsJsonObject("products").getAsJsonObject(it) }
        return when (call) {
            "display-button" -> 200 to displayButton(productId, product, body)
            "shoe-brand" -> 200 to shoeBrand(body)
            "open-popup", "save-recommend" -> when {
                product == null -> 404 to message("unknown product $productId")
                sk != sessionKey(body.text("ref")) -> 403 to message("wrong sk")
                call == "open-popup" -> 200 to popup(product, body)
                else -> 200 to recommend(product, body)
            }
            else -> 404 to message("unknown call $call")
        }
    }

    private fun displayButton(productId: String?, product: JsonObject?, body: JsonObject) = JsonObject().apply {
        addProperty("branding", catalogue.text("branding"))
        addProperty("ecommerce", body.text("ref"))
        addProperty("product", productId)
        val shown = product?.get("show")?.asBoolean == true
        addProperty("show", if (shown) "show_product_app" else "hide_product_app")
        addProperty("sk", sessionKey(body.text("ref")))
        addProperty("evmerex_in_stock", shown)
    }

    private fun popup(product: JsonObject, body: JsonObject) = JsonObject().apply {
        val limits = catalogue.getAsJsonObject("limits").getAsJsonObject(product.text("limits"))
        addProperty("branding", catalogue.text("branding"))
        addProperty("ck", digest("${body.text("user")}:${body.text("product")}"))
        add("data", JsonObject().apply {
            val subjects = catalogue.getAsJsonObject("subjects")
            add("metric", JsonObject().apply { subjects.entrySet().forEach { (sex, s) -> add(sex, subject(s.asJsonObject, true)) } })
            add("imperial", JsonObject().apply { subjects.entrySet().forEach { (sex, s) -> add(sex, subject(s.asJsonObject, false)) } })
        })
        addProperty("mass_system", "metric")
        add("measurements", product.get("measurements"))
        addProperty("metric_system", "metric")
        addProperty("only_height", product.get("only_height")?.asBoolean == true)
        addProperty("sex", product.text("sex"))
        add("sex_limits", JsonObject().apply {
            add("metric", JsonObject().apply { limits.entrySet().forEach { (m, l) -> add(m, limit(m, l.asJsonArray, true)) } })
            add("imperial", JsonObject().apply { limits.entrySet().forEach { (m, l) -> add(m, limit(m, l.asJsonArray, false)) } })
        })
        addProperty("uid", digest(body.text("user")))
        addProperty("zone", product.text("zone"))
        addProperty("sk", sessionKey(body.text("ref")))
        addProperty("image", catalogue.text("image"))
        addProperty("logo", catalogue.text("image"))
        addProperty("shoe_system", product.text("size_system"))
        val favs = product.getAsJsonArray("shoe_favs")?.map { it.asInt } ?: emptyList()
        add("shoe_favs", JsonArray().apply { brands().filter { it.get("id").asInt in favs }.forEach { add(brand(it)) } })
    }

    private fun shoeBrand(body: JsonObject) = JsonObject().apply {
        val q = body.text("q").orEmpty().lowercase()
        val sex = body.text("sex")
        val limit = body.get("limit")?.asInt ?: Int.MAX_VALUE
        addProperty("status", "ok")
        add("results", JsonArray().apply {
            brands().filter { b -> b.text("text")!!.lowercase().contains(q) && b.getAsJsonArray("sex").any { it.asString == sex } }
                .take(limit).forEach { add(brand(it)) }
        })
    }

    /**
     * Converts the sent measures to cm and kg and finds the smallest size of the product's chart
     * that holds every one of them that the chart knows.
     */
    private fun recommend(product: JsonObject, body: JsonObject): JsonObject {
        val chart = product.getAsJsonObject("chart")
        val lengthsInInches = body.text("metric_system") == "imperial"
        val measures = mutableMapOf<String, Double>()
        for (m in listOf("chest", "waist", "hips", "foot")) {
            body.number(m)?.let { measures[m] = if (lengthsInInches) it * CM_PER_INCH else it }
        }
        val height = body.get("height")
        if (height != null && height.isJsonObject) {
            val h = height.asJsonObject
            measures["height"] = (h.get("ft").asDouble * 12 + h.get("in").asDouble) * CM_PER_INCH
        } else {
            // SizeQuery sends an imperial height as feet and inches, so a plain number is in cm.
            body.number("height")?.let { measures["height"] = it }
        }
        body.number("weight")?.let { measures["weight"] = if (body.text("mass_system") == "imperial") it / LB_PER_KG else it }
        if ("foot" !in measures) brandFoot(body)?.let { measures["foot"] = it }

        val answer = JsonObject()
        answer.addProperty("branding", catalogue.text("branding"))
        answer.addProperty("uid", digest(body.text("user")))
        answer.addProperty("evmerex_in_stock", true)
        answer.addProperty("evmerex_quicksize_text", catalogue.text("quicksize_text"))
        val missing = chart.getAsJsonArray("needs").map { it.asString }.filter { it !in measures }
        val result = if (missing.isNotEmpty()) null else sizeIndex(chart, measures)
        answer.addProperty("status", if (missing.isEmpty()) "ok" else "fail")
        val system = product.text("size_system")!!
        val row = (result as? Int)?.let { chart.getAsJsonArray("rows")[it].asJsonObject.getAsJsonObject("sizes") }
        answer.addProperty("evmerex_size_result", if (missing.isNotEmpty()) "" else (result as? String ?: "MATCH"))
        answer.addProperty("evmerex_size", row?.text(system) ?: "")
        answer.addProperty("evmerex_size_country", row?.let { "$system ${it.text(system)}" } ?: "")
        answer.addProperty("evmerex_size_country_system", if (row != null) system else "")
        answer.add("extra", JsonObject().apply {
            row?.entrySet()?.filter { it.key != system }?.forEach { (s, size) -> addProperty(s, "$s ${size.asString}") }
        })
        return answer
    }

    /** The index of the chart row that fits, or "UNDERFLOW" or "OVERFLOW". */
    private fun sizeIndex(chart: JsonObject, measures: Map<String, Double>): Any {
        val rows = chart.getAsJsonArray("rows").map { it.asJsonObject }
        var index = 0
        for ((m, min) in chart.getAsJsonObject("min").entrySet()) {
            val value = measures[m] ?: continue
            if (value < min.asDouble) return "UNDERFLOW"
            val fits = rows.indexOfFirst { it.get(m).asDouble >= value - 0.05 }
            if (fits < 0) return "OVERFLOW"
            index = maxOf(index, fits)
        }
        return index
    }

    /**
     * The foot length of the size a person wears in the chosen brand. The size arrives as the form
     * shows it ("40 ⅔" for the row "40 x"), so a row matches on its number and on having a fraction.
     */
    private fun brandFoot(body: JsonObject): Double? {
        val brand = brands().firstOrNull { it.get("id").asInt == body.number("shoe_brand")?.toInt() } ?: return null
        val sent = body.text("shoe_size")?.split(" ") ?: return null
        return brand.getAsJsonObject("sizes").entrySet().flatMap { it.value.asJsonArray }.map { it.asJsonArray }
            .firstOrNull { row -> row[0].asString.split(" ").let { it[0] == sent[0] && it.size == sent.size } }
            ?.get(1)?.asDouble
    }

    private fun subject(metric: JsonObject, isMetric: Boolean) = JsonObject().apply {
        for (field in SUBJECT_INTS) addProperty(field, metric.get(field)?.asInt ?: 0)
        for (m in listOf("chest", "waist", "hips", "foot")) {
            addProperty(m, if (isMetric) metric.get(m).asDouble else tenths(metric.get(m).asDouble / CM_PER_INCH))
        }
        val cm = metric.get("height").asDouble
        if (isMetric) addProperty("height", cm) else add("height", feetAndInches(cm / CM_PER_INCH, ::tenths))
        val kg = metric.get("weight").asDouble
        addProperty("weight", if (isMetric) kg else tenths(kg * LB_PER_KG))
    }

    /** One measure's range: lengths in whole inches (feet and inches for height), foot in tenths. */
    private fun limit(measure: String, range: JsonArray, isMetric: Boolean): JsonObject {
        val (min, max, step) = range.map { it.asDouble }
        if (isMetric || measure == "age") return range(min, max, step)
        return when (measure) {
            "height" -> JsonObject().apply {
                add("max", feetAndInches((max / CM_PER_INCH).roundToInt().toDouble()) { it })
                add("min", feetAndInches((min / CM_PER_INCH).roundToInt().toDouble()) { it })
                addProperty("step", 1)
            }
            "weight" -> range((min * LB_PER_KG).roundToInt().toDouble(), (max * LB_PER_KG).roundToInt().toDouble(), 1.0)
            "foot" -> range(tenths(min / CM_PER_INCH), tenths(max / CM_PER_INCH), 0.1)
            else -> range((min / CM_PER_INCH).roundToInt().toDouble(), (max / CM_PER_INCH).roundToInt().toDouble(), 1.0)
        }
    }

    private fun range(min: Double, max: Double, step: Double) = JsonObject().apply {
        addProperty("max", max)
        addProperty("min", min)
        addProperty("step", step)
    }

    private fun feetAndInches(inches: Double, round: (Double) -> Double) = JsonObject().apply {
        addProperty("ft", floor(inches / 12))
        addProperty("in", round(inches - floor(inches / 12) * 12))
    }

    private fun brand(brand: JsonObject) = JsonObject().apply {
        listOf("id", "text", "thumb", "sizes").forEach { add(it, brand.get(it)) }
    }

    private fun brands() = catalogue.getAsJsonArray("brands").map { it.asJsonObject }

    /** The session key that display-button hands out to an app and later calls bring back. */
    private fun sessionKey(ref: String?) = digest("sk:$ref")

    private fun digest(text: String?) = MessageDigest.getInstance("SHA-256")
        .digest("$SECRET:$text".toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    private fun message(text: String) = JsonObject().apply {
        addProperty("status", "fail")
        addProperty("message", text)
    }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.number(key: String): Double? = text(key)?.toDoubleOrNull()

    private fun tenths(value: Double) = (value * 10).roundToInt() / 10.0

    companion object {
        const val CM_PER_INCH = 2.54
        const val LB_PER_KG = 2.205
        private const val SECRET = "stand-in"
        private val SUBJECT_INTS = listOf(
            "age", "arm", "arm_type", "arm_width", "back", "bike_fit", "chest_type", "crotch", "fit",
            "flexibility", "foot_type", "foot_width", "half_armspan", "hand", "hand_perimeter",
            "hips_type", "inseam", "leg_type", "length", "long_inseam", "lower_waist", "morphology",
            "neck", "outside_leg", "reach", "shoulder", "stack", "thigh", "waist_type", "wrist"
        )
    }
}
