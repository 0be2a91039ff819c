/*
 * Picks the localization of a book that the user may see in the app's current language. It loads
 * every localization for the given book id, keeps only those whose visibility the beta setting
 * allows, and returns the first whose language matches the provider's, or null.
 */
package com.bridano.lorvirio.usecases

import app.domain.BookRepository
import settings2.SettingsRepository
import usecase.BlockingUseCase
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookVisibility
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import kotlinx.coroutines.CoroutineDispatcher

class GetVisibleBookLocalization(
        private val bookRepository: BookRepository,
        private val settingsRepository: SettingsRepository,
        private val appLanguageProvider: Provider<Language>,
        dispatcher: CoroutineDispatcher
) : BlockingUseCase<String, BookLocalization?>(dispatcher) {


    override fun run(arg: String): BookLocalization? {
        val bookLocalizations = bookRepository.getLocalizations(arg)
        val visibleBookLocalizations = bookLocalizations.filter {
            // Beta mode widens the allowed set from PUBLIC alone to PUBLIC and BETA; the setting
            // is read again for each localization.
            if (settingsRepository.isBetaMode) {
                listOf(
                    BookVisibility.PUBLIC.rawValue,
                    BookVisibility.BETA.rawValue
                ).contains(it.visibility)
            } else {
                it.visibility == BookVisibility.PUBLIC.rawValue
            }
        }

        return visibleBookLocalizations.firstOrNull {
            it.language == appLanguageProvider.get().rawValue
        }
    }
}
