/*
 * Adds a required String column previousBookLocalizationId to BookLocalization and reports version
 * 4. When that class is missing from the schema, the ?.run block is skipped.
 */
package app.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration

class AddPreviousBookLocalizationIdMigration: Migration {

    override fun migrate(realm: DynamicRealm) {
        realm.schema
            .get("BookLocalization")
            ?.run {
                addField("previousBookLocalizationId", String::class.java, FieldAttribute.REQUIRED)
            }
    }

    override val version: Long get() {
        return 4
    }
}
