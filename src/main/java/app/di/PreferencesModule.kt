/*
 * Each getter builds a new PreferenceStore over the same Koin-resolved converter and
 * SharedPreferences, told apart only by the name passed in, books or params.
 */
package app.di

import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import storage.DefaultValueConverter
import storage.PreferenceStore

object PreferencesModule : KoinComponent {
    val bookPreferences: PreferenceStore
        get() = PreferenceStore(
            getKoin().get<DefaultValueConverter>(),
            getKoin().get<SharedPreferences>(),
            "books"
        )

    val paramsPreferences: PreferenceStore
        get() = PreferenceStore(
            getKoin().get<DefaultValueConverter>(),
            getKoin().get<SharedPreferences>(),
            "params"
        )
}
