/*
 * Adds a required String column readerId to BookLocalization and reports version 7. A schema
 * without BookLocalization is left unchanged.
 */
package app.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration

class AddReaderIdMigration: Migration {

    override fun migrate(realm: DynamicRealm) {
        realm.schema
            .get("BookLocalization")
            ?.run {
                addField("readerId", String::class.java, FieldAttribute.REQUIRED)
            }
    }

    override val version: Long get() {
        return 7
    }
}
