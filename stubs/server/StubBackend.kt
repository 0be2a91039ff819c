/*
 * Stand-in for the app's backend (the server behind ApiService, MagicianService and PromoService, and the host
 * the connectivity probe asks), which cannot be had here. A small HTTP server on 127.0.0.1 serving exactly the
 * paths of those interfaces: the catalogue it holds as data (data/catalogue.json) with computed covers (PNG) and
 * audio (WAV) and their SHA-512, stories, continuations and quizzes composed from the request (data/texts.json),
 * per-device story counters, promo codes "mailed" to an outbox and validated, and the default magician themes
 * (data/themes.json). Everything is computed from the request and this data; nothing is canned.
 * Start: StubBackend.start().pointAppHere() sets the system properties the app reads for its backend address.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.awt.Color
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlin.math.sin

class StubBackend private constructor(private val http: HttpServer, data: File) {
    val root = "http://127.0.0.1:${http.address.port}/"
    val apiUrl = root + "api/"
    private val catalogue = Catalogue(this, data)
    private val magician = Magician(catalogue, data)
    val promo = Promo()

    fun stop() = http.stop(0)

    /** Points the app's backend address and its connectivity probe at this server. */
    fun pointAppHere() = apply {
        System.setProperty(API_URL_PROPERTY, apiUrl)
        System.setProperty(PROBE_URL_PROPERTY, root)
    }

    private fun route(c: Call): Reply {
        val p = c.path.removePrefix("/api/").split('/')
        return when {
            c.path == "/" -> Reply.text("ok")
            c.path.startsWith("/files/") -> catalogue.file(c.path.removePrefix("/files/"))
            c.get("books") -> Reply.json(catalogue.books(c.query["lastSyncDate"], c.int("language"), c.int("visibility")))
            c.get("params") -> Reply.json(catalogue.params(c.query["lastSyncDate"], c.int("language")))
            c.post("magician/stories") -> Reply.json(magician.story(c.json(), c.lang))
            c.post("magician/continuations") -> Reply.json(magician.continuation(c.json().str("storyId"), c.lang))
            c.post("magician/quizzes") -> Reply.json(magician.quiz(c.json().str("storyId"), c.lang))
            c.post("magician/audio") -> magician.audio(c.json().str("storyId"), c.header("IsPremium") == "true")
            c.get("magician/themes") -> Reply.json(magician.themes())
            p.size == 3 && p[0] == "magician" && p[1] == "counts" -> Reply.json(when (c.method) {
                "GET" -> magician.count(p[2], null)
                "POST" -> magician.count(p[2], +1)
                else -> magician.count(p[2], 0)
            })
            c.post("promo/codes") -> Reply.json(promo.send(c.query["deviceId"].orEmpty(), c.query["email"].orEmpty(), c.query["lang"].orEmpty()))
            p.size == 3 && p[0] == "promo" && p[1] == "codes" ->
                Reply.json(promo.validate(p[2], c.header("DeviceId").orEmpty(), c.query["refresh"] == "true"))
            else -> Reply(404, "text/plain", "no such path: ${c.path}".toByteArray())
        }
    }

    class Call(val x: HttpExchange) {
        val method: String = x.requestMethod
        val path: String = x.requestURI.path
        val query = x.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lang get() = if (header("Lang") == "0") "fr" else "en"
        fun header(name: String): String? = x.requestHeaders.getFirst(name)
        fun int(name: String) = query[name]?.toIntOrNull() ?: -1
        fun json(): JsonObject = Gson().fromJson(x.requestBody.readBytes().decodeToString(), JsonObject::class.java)
        fun get(api: String) = method == "GET" && path == "/api/$api"
        fun post(api: String) = method == "POST" && path == "/api/$api"
    }

    class Reply(val code: Int, val type: String, val body: ByteArray) {
        companion object {
            private val gson = Gson().newBuilder().setDateFormat(DATE).serializeNulls().disableHtmlEscaping().create()
            fun json(value: Any?) = Reply(200, "application/json", gson.toJson(value).toByteArray())
            fun text(value: String) = Reply(200, "text/plain", value.toByteArray())
        }
    }

    companion object {
        const val API_URL_PROPERTY = "lorvirio.api.url"
        const val PROBE_URL_PROPERTY = "lorvirio.probe.url"
        const val DATE = "yyyy-MM-dd'T'HH:mm:ss"

        fun start(port: Int = 0, data: File = File(System.getProperty("stub.server.data", "stubs/server/data"))): StubBackend {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val backend = StubBackend(http, data)
            http.createContext("/") { x ->
                val reply = try {
                    backend.route(Call(x))
                } catch (e: Exception) {
                    Reply(400, "text/plain", e.toString().toByteArray())
                }
                x.responseHeaders.add("Content-Type", reply.type)
                x.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                x.responseBody.use { it.write(reply.body) }
            }
            http.start()
            return backend
        }

        fun parseDate(text: String?): Date? = text?.takeIf { it.isNotBlank() }?.let {
            SimpleDateFormat(DATE).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it.removeSuffix("Z"))
        }

        fun sha512(bytes: ByteArray) =
            MessageDigest.getInstance("SHA-512").digest(bytes).joinToString("") { "%02X".format(it) }

        /** A solid square PNG whose colour follows from the name. */
        fun png(name: String, size: Int = 128): ByteArray {
            val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.45f, 0.9f)
            g.fillRect(0, 0, size, size)
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        /** A mono 8 kHz 8-bit WAV: a tone whose pitch follows from the name, lasting the given seconds. */
        fun wav(name: String, seconds: Int): ByteArray {
            val rate = 8000
            val n = rate * seconds
            val pitch = 220.0 + (name.hashCode() and 0xff)
            val out = ByteArrayOutputStream()
            fun int(v: Int, bytes: Int) = repeat(bytes) { out.write(v shr (8 * it) and 0xff) }
            out.write("RIFF".toByteArray()); int(36 + n, 4); out.write("WAVEfmt ".toByteArray())
            int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate, 4); int(1, 2); int(8, 2)
            out.write("data".toByteArray()); int(n, 4)
            for (i in 0 until n) out.write((128 + 60 * sin(2 * Math.PI * pitch * i / rate)).toInt())
            return out.toByteArray()
        }
    }
}

internal fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
