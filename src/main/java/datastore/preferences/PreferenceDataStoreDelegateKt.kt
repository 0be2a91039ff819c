/*
 * Builds a property delegate that gives a Context access to a preferences DataStore named by
 * `name`. The defaults add no corruption handler and no migrations, and use a scope on the IO
 * dispatcher with a SupervisorJob, so one failing child coroutine does not cancel the others.
 */
package datastore.preferences

import android.content.Context
import datastore.core.DataMigration
import datastore.core.DataStore
import datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import store.corruption.ProducingCorruptionHandler

/**
 * Delegate to create a PreferenceDataStore in the Context.
 */
fun preferencesDataStore(
    name: String,
    corruptionHandler: ProducingCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = {
        emptyList()
    },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> {
    return PreferenceDataStoreProperty(
        name, corruptionHandler, produceMigrations, scope
    )
}
