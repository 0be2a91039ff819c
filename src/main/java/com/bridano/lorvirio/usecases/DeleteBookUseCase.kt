/*
 * Deletes a book by id along with everything stored under it, all in one Realm write transaction
 * on the realm that realmExecutor supplies. The pages of each of the book's localizations go
 * first, then the localizations, then the book record. Page rows are matched by localization id,
 * so the localization ids are gathered before anything is removed.
 */
package com.bridano.lorvirio.usecases

import realm.RealmExecutor
import app.extensions.equalToString
import app.extensions.inStrings
import usecase.UseCase
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import kotlinx.coroutines.CoroutineDispatcher

class DeleteBookUseCase(
    private val realmExecutor: RealmExecutor,
    dispatcher: CoroutineDispatcher,
): UseCase<String, Unit>(dispatcher) {

    override suspend fun run(arg: String) {
        realmExecutor.execute { realm ->
            deleteBookInRealm(arg, realm)
        }
    }

    private fun deleteBookInRealm(arg: String, realm: Realm) {
        realm.executeTransaction { transactionRealm ->
            deleteBookInTransaction(realm, arg, transactionRealm)
        }
    }

    private fun deleteBookInTransaction(
        realm: Realm,
        arg: String,
        transactionRealm: Realm,
    ) {
        val bookLocalizations = realm.where(BookLocalization::class.java)
            .equalToString(BookLocalization::bookId, arg)
            .findAll()
        // Unmanaged copies are taken and their ids collected into a plain list before any delete
        // runs, so the page query below does not read from rows that are being deleted.
        val bookLocalisationsCopy = bookLocalizations
            .map { realm.copyFromRealm(it) }
        val bookLocalisationIds = bookLocalisationsCopy
            .map { it.id }

        // Pages are removed before their localizations, matched through the collected localization
        // ids rather than through the book id.
        realm.where(Page::class.java)
            .inStrings(Page::bookLocalizationId, bookLocalisationIds)
            .findAll()
            .deleteAllFromRealm()

        bookLocalizations
            .deleteAllFromRealm()

        // findFirst yields null when no book has this id, and the safe call then skips the delete,
        // so a missing book is not treated as an error.
        realm.where(Book::class.java)
            .equalToString(Book::id, arg)
            .findFirst()
            ?.deleteFromRealm()
    }
}
