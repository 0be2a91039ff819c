/*
 * Creates the MagicianTheme class at version 1 and also adds a required gender field to Hero. Hero
 * comes from CreateHeroMigration at version 0, and if it is absent the ?. skips that field. Theme
 * ids are the indexed String primary key, and type, cost, gender, gift and season are required.
 */
package app.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import realm.MigrationSet.Migration
import java.util.Date

class CreateMagicianThemeMigration: Migration {

    override fun migrate(realm: DynamicRealm) {
        val magicianTheme = realm.schema
            .create("MagicianTheme")

        magicianTheme.addField("id", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
        magicianTheme.addField("type", Int::class.java, FieldAttribute.REQUIRED)
        magicianTheme.addField("cost", Int::class.java, FieldAttribute.REQUIRED)
        magicianTheme.addField("gender", Int::class.java, FieldAttribute.REQUIRED)
        magicianTheme.addField("gift", Boolean::class.java, FieldAttribute.REQUIRED)
        // Unlike gift, giftDate has no REQUIRED flag, so it may hold null, and so may timestamp
        // below.
        magicianTheme.addField("giftDate", Date::class.java)
        magicianTheme.addField("season", Int::class.java, FieldAttribute.REQUIRED)
        magicianTheme.addField("timestamp", Date::class.java)

        // Add gender field for heroes
        realm.schema
            .get("Hero")
            ?.addField("gender", Int::class.java, FieldAttribute.REQUIRED)
    }

    override val version: Long get() {
        return 1
    }
}
