/*
 * Adds a required Boolean column musicIncluded to the BookLocalization schema and reports version
 * 3. A schema without BookLocalization is left unchanged.
 */
package app.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration

class AddMusicIncludedMigration: Migration {

    override fun migrate(realm: DynamicRealm) {
        realm.schema
            .get("BookLocalization")
            ?.run {
                addField("musicIncluded", Boolean::class.java, FieldAttribute.REQUIRED)
            }
    }

    override val version: Long get() {
        return 3
    }
}
