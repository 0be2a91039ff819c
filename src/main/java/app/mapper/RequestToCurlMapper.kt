/*
 * Renders an OkHttp Request as a multi-line curl command: the method, the URL with -D - to print
 * response headers, one -H line per header, then the body, and --compressed when gzip was
 * requested. When anonymize is set, Authorization headers are left out.
 */
package app.mapper

import okhttp3.MultipartBody
import okhttp3.Request
import okio.Buffer
import java.nio.charset.Charset

class RequestToCurlMapper(
    private val anonymize: Boolean = false
) : Mapper<Request, String> {

    override fun map(arg: Request): String {
        var containsGzip = false
        return StringBuilder("curl").apply {
            append(" -X ")
            append(arg.method)
            append(" -D - ")
            append(arg.url)

            // Headers are walked by index, so duplicate names each get their own -H line. The gzip
            // flag is set only when the Accept-Encoding value is exactly gzip, ignoring case, so
            // "gzip, deflate" does not set it.
            arg.headers.let { list ->
                list.forEachIndexed { i, _ ->
                    val key = list.name(i)
                    if (!anonymize || key != "Authorization") {
                        val value = list.value(i)
                        if (key.equals("Accept-Encoding", ignoreCase = true) && value.equals("gzip", ignoreCase = true)) {
                            containsGzip = true
                        }
                        append(" \\\n-H \"${key}: $value\"")
                    }
                }
            }

            val body = arg.body
            if (body is MultipartBody) {
                // Only text and JSON parts are written out as form fields
                val parsedParts = body.parts.filter { part ->
                    val mediaType = part.body.contentType()
                    mediaType?.type == "text" || (mediaType?.type == "application" && mediaType.subtype == "json")
                }
                parsedParts.forEach { part ->
                    val buffer = Buffer()
                    part.body.writeTo(buffer)
                    val headers = part.headers
                    val keysValues = mutableMapOf<String, String>()
                    // A header such as form-data; name="title" is split on semicolons into
                    // key/value pairs with the quotes stripped, giving name -> title. A part
                    // without a name is written with an empty field name.
                    headers?.get("Content-Disposition")?.removePrefix("form-data;")?.split("[\\s]*;[\\s]*".toRegex())?.forEach { key ->
                        val split = key.split("=".toRegex(), 2)
                        keysValues[split[0].trim()] = split[1].trim().removeSurrounding("\"")
                    }
                    val name = keysValues["name"] ?: ""
                    append(" \\\n--form '$name=${buffer.readString(Charset.defaultCharset())}'")
                }
            } else if (body != null) {
                val buffer = Buffer()
                body.writeTo(buffer)
                // Newlines in the body are written as backslash-n, so the data stays inside one
                // quoted argument.
                append(" \\\n--data '")
                append(buffer.readEscapedBody())
                append("'")
            }

            if (containsGzip) {
                append(" \\\n--compressed")
            }
        }.toString()
    }

    private fun Buffer.readEscapedBody(): String {
        return readString(Charset.defaultCharset()).replace("\n", "\\n")
    }
}
