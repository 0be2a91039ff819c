/*
 * Creates the Hero class at version 0. Its indexed String primary key is id, and it has required
 * type, name and character fields.
 */
package app.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration
import java.util.Date

class CreateHeroMigration: Migration {

    override fun migrate(realm: DynamicRealm) {
        val hero = realm.schema
            .create("Hero")
        hero.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
        hero.addField("type", Int::class.java, FieldAttribute.REQUIRED)
        hero.addField("name", String::class.java, FieldAttribute.REQUIRED)
        hero.addField("character", Int::class.java, FieldAttribute.REQUIRED)
        // This Date field has no REQUIRED flag, so a hero may have a null timestamp.
        hero.addField("timestamp", Date::class.java)
    }

    override val version: Long get() {
        return 0
    }
}
