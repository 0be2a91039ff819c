/*
 * Logs each HTTP response after it arrives: status, URL, size, content type, duration, headers,
 * encoding and, where allowed, the decoded body text. Every line goes to the OkHttp debug tag, and
 * also to the injected Logger unless the request path contains /auth/. The body is read from a
 * clone of the fully buffered source, so the response handed back still has its content.
 */
package network

import okhttp3.Request
import okhttp3.Interceptor
import okhttp3.Response
import okio.GzipSource
import okio.buffer
import okio.source
import logging2.Logger
import org.brotli.dec.BrotliInputStream
import timber.log.Timber
import java.nio.charset.Charset
import kotlin.math.ln
import kotlin.math.pow

/**
 * Class which makes your http calls more readable
 */
class LoggingInterceptor(
    private val logger: Logger
) : Interceptor {

    private var logBody = true
    private var lastRequest: Request? = null


    /**
     * Scales by powers of 1000, using the logarithm to choose the prefix: 1,500,000 gives exp 2,
     * prefix M and "1.5MB", while 999 stays "999 B".
     */
    private fun formatBytes(bytes: Long?): String {
        if (bytes == null) return "?"
        if (bytes < 1000) {
            return "$bytes B"
        }
        val exp = (ln(bytes.toDouble()) / ln(1000.0)).toInt()
        val prefix = "kMGTPE"[exp - 1]
        return "%.1f%sB".format(bytes / 1000.0.pow(exp.toDouble()), prefix)
    }

    private fun formatHeader(entry: Map.Entry<String, List<String>>): CharSequence {
        return "\"${entry.key}\": ${entry.value}"
    }

    private fun log(request: Request, message: String) {
        Timber.tag("OkHttp").d(message)
        if (!request.url.encodedPath.contains("/auth/")) {
            logger.log(message)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val start = System.currentTimeMillis()
        val response: Response = chain.proceed(request)
        // Elapsed time in seconds, measured around the whole downstream chain, network time
        // included.
        val duration = (System.currentTimeMillis() - start) / 1000.0

        val headers = response.headers.toMultimap()

        // A missing header gives null, which formatBytes prints as "?".
        val contentLength = response.header("Content-Length")?.toLong()
        val contentType = response.header("Content-Type")
        val encoding = response.header("Content-Encoding")
        val headersDump = headers.entries.joinToString(", ") {
            formatHeader(
                it
            )
        }

        log(request, "┏━━━ Response")
        log(request, " code: ${response.code} for ${request.url} ")
        log(request, " content: ${formatBytes(contentLength)} ")
        log(request, " content-type: ${contentType}")
        log(request, " duration: ${duration}s")
        log(request, " headers: $headersDump")
        log(request, " encoding: ${encoding}")

        // A failure while reading or decoding the body is swallowed here, and the response is
        // still returned.
        runCatching {
            lastRequest = request
            // The whole body is buffered in memory and read from a clone, so the returned response
            // can still be consumed. It stays local: calls run through this shared instance at once.
            val responseBody = response.body?.source()?.let { source ->
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                // Decompresses by Content-Encoding: br through Brotli, gzip through GzipSource,
                // anything else is read as is.
                source.buffer.clone().let { buffer ->
                    when (encoding?.lowercase()) {
                        "br" -> buffer.inputStream()
                            .let { BrotliInputStream(it) }
                            .let { infl -> infl.source() }
                            .let { source -> source.buffer() }

                        "gzip" -> GzipSource(buffer).buffer()
                        else -> buffer
                    }
                }?.readString(Charset.defaultCharset())
            }

            log(request, "┣━━━ Content")

            // Audio bodies are still buffered and read above; only their text output is left out
            // of the log.
            if (contentType == "audio/mpeg") {
                log(request, " <disabled for audio/mpeg content type>")
            } else if (logBody) {
                log(request, responseBody?: " /!\\ unable to read output")
            } else {
                log(request, " <disabled>")
            }
            log(request, "\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
        }

        return response
    }
}
