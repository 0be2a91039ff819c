/*
 * Gson adapter factory and String adapter in one object, so a JSON null in a String position is
 * read as an empty string, while a Kotlin null is written back as JSON null. The factory offers
 * itself only for types whose raw type is String and returns null otherwise, so Gson looks
 * elsewhere.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class NullToEmptyStringAdapter : TypeAdapter<String>(), TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        @Suppress("UNCHECKED_CAST")
        return if (type.rawType == String::class.java) this as TypeAdapter<T> else null
    }

    override fun read(reader: JsonReader): String? {
        return if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            ""
        } else {
            reader.nextString()
        }
    }

    override fun write(writer: JsonWriter, value: String?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }

}
