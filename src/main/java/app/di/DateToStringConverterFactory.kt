/*
 * Retrofit converter factory that turns Date parameters into strings through the given mapper and
 * leaves every other type to the base factory behaviour.
 */
package app.di

import app.format.DateToStringMapper
import org.koin.core.component.KoinComponent
import java.lang.reflect.Type
import java.util.Date
import retrofit2.Converter
import retrofit2.Retrofit

class DateToStringConverterFactory(private val dateToStringMapper: DateToStringMapper) : Converter.Factory(), KoinComponent {

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, String>? {
        if (type == Date::class.java) {
            // The non-null assertion means a null Date argument throws here.
            return Converter<Date, String> { date -> dateToStringMapper.map(date!!) }
        }
        return super.stringConverter(type, annotations, retrofit)
    }

    companion object {
        /**
         * create uses the pattern yyyy-MM-dd'T'HH:mm:ss.
         */
        fun create() = DateToStringConverterFactory(DateToStringMapper("yyyy-MM-dd'T'HH:mm:ss"))
    }
}
