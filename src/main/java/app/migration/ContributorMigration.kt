/*
 * Creates the Contributor class, keyed and indexed by a required String id, with required name,
 * websiteUrl and avatarUrl strings. It then adds a contributorId column to Book so books can point
 * at a contributor by id. Contributor is built before Book is touched, and the reported version is
 * 6.
 */
package app.migration

import app.di.TaskScheduleModule
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration

class ContributorMigration: Migration {

    /**
     * Clears the book sync's last run as a side effect before always reporting a schema change.
     */
    override val isSchemaChanged: Boolean get() {
        TaskScheduleModule.getBooksFromServerTask().clear()
        return true
    }

    override fun migrate(realm: DynamicRealm) {
        realm.schema
            .create("Contributor")
            .run {
                addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                addField("name", String::class.java, FieldAttribute.REQUIRED)
                addField("websiteUrl", String::class.java, FieldAttribute.REQUIRED)
                addField("avatarUrl", String::class.java, FieldAttribute.REQUIRED)
            }

        realm.schema
            .get("Book")
            ?.run {
                // This field has no REQUIRED flag, so a book's contributorId may be null.
                addField("contributorId", String::class.java)
            }
    }

    override val version: Long get() {
        return 6
    }
}
