/*
 * Checks a Gson adapter factory that reads a JSON null as an empty string for String fields only,
 * leaves a null Int as null, passes real strings through, and still writes a null String as JSON
 * null.
 */
package app.json

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class NullToEmptyStringAdapterTest {

    private class Payload(val title: String?, val count: Int?)

    private val builder = GsonBuilder().registerTypeAdapterFactory(NullToEmptyStringAdapter())

    @Test
    fun jsonNullReadsAsEmptyStringOnlyForStrings() {
        val payload = builder.create().fromJson("""{"title":null,"count":null}""", Payload::class.java)
        assertEquals("", payload.title)
        assertEquals(null, payload.count)
        assertEquals("Once", builder.create().fromJson("""{"title":"Once"}""", Payload::class.java).title)
    }

    @Test
    fun nullStringIsWrittenAsJsonNull() {
        // serializeNulls is required here, because without it Gson leaves the null title out and
        // the output could not show that the adapter writes JSON null.
        assertEquals("""{"title":null,"count":1}""", builder.serializeNulls().create().toJson(Payload(null, 1)))
    }
}
