// Stand-in for Realm Java's io.realm.RealmConfiguration and its Builder: where a Realm lives
// (the files folder of the Context given to Realm.init, file "default.realm"), its schema version
// and the migration that brings an older store up to that version.
package io.realm

import java.io.File

class RealmConfiguration private constructor(builder: Builder) {
    val realmDirectory: File = builder.directory
    val realmFileName: String = "default.realm"
    val schemaVersion: Long = builder.schemaVersion
    val migration: RealmMigration? = builder.migration
    val allowWritesOnUiThread: Boolean = builder.allowWritesOnUiThread

    class Builder {
        internal val directory: File = checkNotNull(Realm.applicationContext) {
            "Call Realm.init(Context) before creating a RealmConfiguration"
        }.filesDir
        internal var schemaVersion = 0L
        internal var migration: RealmMigration? = null
        internal var allowWritesOnUiThread = false

        fun allowWritesOnUiThread(allow: Boolean) = apply { allowWritesOnUiThread = allow }

        fun schemaVersion(version: Long) = apply { schemaVersion = version }

        fun migration(migration: RealmMigration) = apply { this.migration = migration }

        fun build() = RealmConfiguration(this)
    }
}
