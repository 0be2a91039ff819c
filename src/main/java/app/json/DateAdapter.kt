/*
 * Gson serializer and deserializer for Date that hands the actual conversion to two injected
 * mappers: a String-to-Date parser for reading and a Date-to-String formatter for writing. Reading
 * takes the element's text and returns whatever the parser gives. Writing wraps the formatted text
 * in a JSON primitive. The companion factory wires a DateParser with a DateToStringMapper built on
 * a fixed pattern.
 */
package app.json

import app.format.DateToStringMapper
import app.date.DateParser
import app.mapper.Mapper
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

class DateAdapter(
    private val dateParser: Mapper<String, Date>,
    private val dateFormatter: Mapper<Date, String>
) : JsonDeserializer<Date>, JsonSerializer<Date> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Date {
        // The element is read as text and the parser's result is returned as is, with no null
        // check here.
        return dateParser.map(json.asString)
    }

    override fun serialize(
        src: Date?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Two cases produce JSON null: a null source date, and a formatter that returns null for a
        // non-null date.
        return src
            ?.let {
                val dateString: String? = dateFormatter.map(src)
                dateString?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE
            }
            ?: JsonNull.INSTANCE
    }

    companion object {
        /**
         * Creates a DateAdapter using the "yyyy-MM-dd'T'HH:mm:ss" date format
         * to deserialize/serialize Date objects
         *
         * @return [DateAdapter] based on that date time format
         */
        fun create(): DateAdapter {
            return DateAdapter(DateParser(), DateToStringMapper("yyyy-MM-dd'T'HH:mm:ss"))
        }
    }

}
