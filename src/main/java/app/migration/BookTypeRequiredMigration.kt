package app.migration

import app.di.TaskScheduleModule
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration

class BookTypeRequiredMigration: Migration {

    /**
     * Besides reporting a change, this clears the book sync's last run as a side effect, so the
     * books are fetched again, then always returns true.
     */
    override val isSchemaChanged: Boolean get() {
        TaskScheduleModule.getBooksFromServerTask().clear()
        return true
    }

    override fun migrate(realm: DynamicRealm) {
        realm.schema
            .get("Book")
            ?.run {
                // Existing Book rows get 0 for the REQUIRED type.
                addField("type", Int::class.java, FieldAttribute.REQUIRED)
            }
    }

    override val version: Long get() {
        return 5
    }
}
