/*
 * Saves a new reading progression for a book. The localization is found through the injected
 * lookup using the book id. If one exists and its stored progression differs, a Realm transaction
 * reloads that row by id, copies it out, changes the progression and writes it back with
 * copyToRealmOrUpdate.
 */
package com.bridano.lorvirio.usecases

import app.book.model.BookProgression
import app.extensions.equalToString
import app.extensions.createQuery
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.database.BookLocalization
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmExecutor

class UpdateBookProgression(
    private val realmExecutor: RealmExecutor,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    dispatcher: CoroutineDispatcher
) : UseCase<BookProgression, Unit>(dispatcher) {

    override suspend fun suspendRun(arg: BookProgression) {
        val localization = getBookLocalization(arg.bookId)
        if (localization != null && localization.progression != arg.progression) {
            realmExecutor.execute { realm ->
                realm.executeTransaction {
                    // If the row is no longer present, findFirst yields null and nothing is
                    // written.
                    realm
                        .createQuery(BookLocalization::class)
                        .equalToString(BookLocalization::id, localization.id)
                        .findFirst()
                        ?.let(realm::copyFromRealm)
                        ?.apply {
                            this.progression = arg.progression
                        }
                        ?.also(realm::copyToRealmOrUpdate)
                }
            }
        }
    }
}
