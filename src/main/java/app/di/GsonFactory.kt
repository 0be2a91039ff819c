/*
 * Builds two Gson setups: one with the ISO-style date pattern plus a null-to-empty-string adapter
 * factory, one that handles Date only through DateAdapter.
 */
package app.di

import app.json.DateAdapter
import app.json.NullToEmptyStringAdapter
import com.google.gson.GsonBuilder
import java.util.Date

object GsonFactory {
    fun createIsoGson() = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .registerTypeAdapterFactory(NullToEmptyStringAdapter())
        .create()

    fun createDateGson() = GsonBuilder()
        .registerTypeAdapter(Date::class.java, DateAdapter.create())
        .create()
}
