/*
 * Maps a store name to its file, e.g. "settings" becomes "settings.preferences_pb".
 */
package datastore.preferences

import android.content.Context
import datastore.DataStoreFiles
import java.io.File

internal fun Context.preferencesFile(name: String): File {
    return DataStoreFiles.resolve(this, "$name.preferences_pb")
}
