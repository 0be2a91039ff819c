/*
 * Sets up Realm as the app's default database at startup. It builds the migration set, initializes
 * Realm with the application context, and installs a default configuration whose schema version
 * and migration both come from that set.
 */
package realm

import android.app.Application
import io.realm.Realm
import io.realm.RealmConfiguration
import app.migration.AddMusicIncludedMigration
import app.migration.AddPreviousBookLocalizationIdMigration
import app.migration.AddReaderIdMigration
import app.migration.BookTypeRequiredMigration
import app.migration.ContributorMigration
import app.migration.CreateHeroMigration
import app.migration.CreateMagicianThemeMigration
import app.migration.HeroBookQuizMigration
import app.startup.AppInitializer

/**
 * Contains initializing code for the Realm database.
 */
object RealmInitializer : AppInitializer {

    /**
     * Initializes the Realm database.
     *
     * @param application the current application.
     */
    override fun initialize(application: Application) {
        val migrationSet = this.createMigrations()
        // Initializing Realm.
        Realm.init(application.applicationContext)
        // The schema version is the highest migration version plus one. With the eight migrations
        // below, which the MigrationSet check forces to be numbered 0 to 7, it comes out as 8.
        val config = RealmConfiguration.Builder()
            .allowWritesOnUiThread(true)
            .schemaVersion(migrationSet.getLatestVersion())
            .migration(migrationSet.createRealmMigration())
            .build()
        Realm.setDefaultConfiguration(config)
    }

    /**
     * The MigrationSet constructor throws IllegalArgumentException unless the versions form an
     * unbroken run starting at 0, so a new migration must take the next free version number.
     */
    private fun createMigrations(): MigrationSet {
        return MigrationSet(
            CreateHeroMigration(),
            CreateMagicianThemeMigration(),
            HeroBookQuizMigration(),
            AddMusicIncludedMigration(),
            AddPreviousBookLocalizationIdMigration(),
            BookTypeRequiredMigration(),
            ContributorMigration(),
            AddReaderIdMigration(),
        )
    }
}
