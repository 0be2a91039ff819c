/*
 * Supplies one DataStore per delegate instance, created on first read and reused after that. The
 * first getValue call runs the migration producer and the factory with the application context.
 * Later calls return the cached store without taking the lock.
 */
package datastore.preferences

import android.content.Context
import datastore.core.DataMigration
import datastore.core.DataStore
import datastore.preferences.core.Preferences
import datastore.preferences.core.PreferenceDataStoreFactory
import store.corruption.ProducingCorruptionHandler
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

internal class PreferenceDataStoreProperty(
    private val name: String,
    private val corruptionHandler: ProducingCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    /**
     * Volatile so that a store assigned inside the lock is seen by threads reading it outside the
     * lock.
     */
    @Volatile
    private var cachedStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(
        thisRef: Context,
        property: KProperty<*>
    ): DataStore<Preferences> {
        // Double-checked locking so the store is created only once, from the application context
        return cachedStore ?: synchronized(lock) {
            // Second check, because another thread may have created the store while this one
            // waited for the lock.
            if (cachedStore == null) {
                // Uses the application context so the store keeps no reference to the possibly
                // shorter-lived context it was first read from.
                val applicationContext = thisRef.applicationContext
                cachedStore = PreferenceDataStoreFactory.create(
                    corruptionHandler,
                    produceMigrations(applicationContext),
                    scope
                ) {
                    applicationContext.preferencesFile(name)
                }
            }
            cachedStore!!
        }
    }
}
