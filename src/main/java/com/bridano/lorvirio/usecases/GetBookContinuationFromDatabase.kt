/*
 * Finds the localization that continues a given book. It resolves the book's own localization
 * through the injected lookup, then queries Realm for the localization whose
 * previousBookLocalizationId equals that id. It returns a copy detached from Realm, so the result
 * is still usable after execute returns.
 */
package com.bridano.lorvirio.usecases

import app.extensions.equalToString
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.database.BookLocalization
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmExecutor

class GetBookContinuationFromDatabase(
    private val realmExecutor: RealmExecutor,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, BookLocalization?>(dispatcher) {

    override suspend fun suspendRun(arg: String): BookLocalization? {
        val prevLocalizationId = getBookLocalization(arg)?.id

        // Looks up the localization whose predecessor is the given book's localization
        val prevLocalization = realmExecutor.execute { realm ->
            realm.where(BookLocalization::class.java)
                .equalToString(BookLocalization::previousBookLocalizationId, prevLocalizationId)
                .findFirst()
                ?.let(realm::copyFromRealm)
        }

        // Null when no stored localization names the given one as its predecessor.
        return prevLocalization
    }
}
