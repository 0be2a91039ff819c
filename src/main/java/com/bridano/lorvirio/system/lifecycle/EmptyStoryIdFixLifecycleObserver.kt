/*
 * Deletes the Book rows that match a fixed id, then records that the cleanup ran, guarded by a
 * flag in a dedicated SharedPreferences file. The RealmExecutor supplies the Realm, and the
 * deletion runs in one transaction.
 */
package com.bridano.lorvirio.system.lifecycle

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.extensions.deleteAllAndCount
import app.extensions.equalToString
import com.bridano.lorvirio.models.database.Book
import io.realm.Realm
import io.realm.kotlin.where
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import realm.RealmExecutor

class EmptyStoryIdFixLifecycleObserver(
    private val realmExecutor: RealmExecutor
) : DefaultLifecycleObserver, KoinComponent {

    /**
     * Built on first use, so the Context is fetched from Koin only when onCreate checks the flag.
     */
    private val preferences by lazy { createPreferences() }

    override fun onCreate(owner: LifecycleOwner) {
        // Runs only once: the flag is stored after the cleanup.
        if (preferences.contains("fixed").not()) {
            realmExecutor.execute { realm ->
                realm.runFixTransaction()
            }
            preferences.edit().putBoolean("fixed", true).apply()
        }
    }

    private fun Realm.runFixTransaction() {
        // executeTransaction commits the deletion as one write, or rolls it back if the block
        // throws.
        executeTransaction {
            deleteEmptyStoryIdBooks(it)
        }
    }

    // Deletes the books stored with an all-zero id.
    private fun Realm.deleteEmptyStoryIdBooks(realm: Realm) {
        where<Book>().equalToString(Book::id, "00000000-0000-0000-0000-000000000000").deleteAllAndCount()
    }

    private fun createPreferences() = get<Context>().getSharedPreferences("bug_empty_story_id_fix", Context.MODE_PRIVATE)
}
