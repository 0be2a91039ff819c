/*
 * Stores a new duration for a book localization and announces the change with a broadcast. The
 * localization is first resolved through ModelResolver. Only when it exists and its duration
 * differs does a Realm transaction run: it reloads the stored row by id, copies it out, sets the
 * duration, writes it back and then broadcasts the book's id.
 */
package com.bridano.lorvirio.usecases

import android.content.Context
import android.content.Intent
import app.book.model.BookDuration
import app.extensions.equalToString
import app.extensions.putBookId
import app.extensions.createQuery
import app.domain.ModelResolver
import usecase.UseCase
import com.bridano.lorvirio.models.database.BookLocalization
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmExecutor

class UpdateBookDuration(
    private val context: Context,
    private val realmExecutor: RealmExecutor,
    private val modelResolver: ModelResolver,
    dispatcher: CoroutineDispatcher
) : UseCase<BookDuration, Unit>(dispatcher) {

    override suspend fun suspendRun(arg: BookDuration) {
        val bookLocalization = modelResolver.getBookLocalization(arg.bookLocalizationId)

        // Skipping equal durations avoids a needless write and a broadcast that would report no
        // change.
        if (
            bookLocalization != null &&
            bookLocalization.duration != arg.duration
        ) {
            realmExecutor.execute { realm ->
                realm.executeTransaction {
                    val storedLocalization = realm
                        .createQuery(BookLocalization::class)
                        .equalToString(BookLocalization::id, bookLocalization.id)
                        .findFirst()
                        ?.let(realm::copyFromRealm)
                        ?.apply { this.duration = arg.duration }
                        ?.also(realm::copyToRealmOrUpdate)

                    // No broadcast is sent if the row is missing from the query made inside the
                    // transaction, even though the resolver found it earlier.
                    if (storedLocalization != null) {
                        context.sendBroadcast(
                            Intent("com.bridano.lorvirio.ACTION_BOOK_DURATION_CHANGED")
                                .putBookId(storedLocalization.bookId)
                        )
                    }
                }
            }
        }
    }
}
