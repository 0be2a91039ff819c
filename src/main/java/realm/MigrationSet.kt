package realm

import io.realm.DynamicRealm
import io.realm.RealmMigration
import timber.log.Timber
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings2.SettingsRepository
import time.Chronometer

/**
 * Helper class that contains list of all the [MigrationSet.Migration]s.
 *
 * @property migrations list of all the migrations.
 */
class MigrationSet(private val migrations: List<Migration>) : KoinComponent {

    constructor(vararg migration: Migration) : this(migration.asList())

    /**
     * Checks that the migration versions form an unbroken sequence starting at 0.
     */
    init {
        // Sorted versions must read exactly 0, 1, 2 and so on. A gap or a duplicate throws, and an
        // empty list passes.
        var prevVersion = -1L
        for (migration in migrations.sortedBy { it.version }) {
            if (migration.version != ++prevVersion) {
                throw IllegalArgumentException("Missing migration from realm schema v$prevVersion...")
            }
        }
    }

    /**
     * Creates the [RealmMigration] that runs all the migrations.
     *
     * @return the migration runner.
     */
    fun createRealmMigration(): RealmMigration {
        return MigrationRunner()
    }

    /**
     * Gets the schema version reached after the last migration.
     *
     * @return the highest migration version plus one, 0 if there are no migrations.
     */
    fun getLatestVersion(): Long {
        if (migrations.isEmpty()) {
            return 0
        }

        // The highest version plus one; versions 0 to 7 give 8.
        return migrations.maxOf { migration: Migration -> (migration.version + 1) }
    }

    /**
     * [RealmMigration] implementation that runs all the migrations.
     */
    private inner class MigrationRunner : RealmMigration {

        /**
         * Runs, in version order, the migrations starting from [oldVersion] for a given realm instance [realm].
         *
         * @param realm db to run the migrations on.
         * @param oldVersion first version of the schema.
         * @param newVersion last version of the schema.
         */
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            // Migrations run only from the stored version upward. Starting at 5 with versions 0 to
            // 7 runs 5, 6 and 7, since the sorted versions are contiguous. newVersion is only
            // logged.
            var currentVersion = oldVersion
            Timber.e("Realm migration from $oldVersion to $newVersion.")
            for (migration in migrations.sortedBy { it.version }) {
                if (currentVersion == migration.version) {
                    // Each migration gets its own chronometer from Koin, so each logged duration
                    // covers a single step.
                    val chronometer: Chronometer = get()
                    chronometer.start()
                    migration.migrate(realm)

                    // The flag is set only after migrate returns. If a migration throws, neither
                    // the flag nor any later migration is reached.
                    if (migration.isSchemaChanged) {
                        val settings: SettingsRepository = get()
                        settings.shouldForceFullSync = true
                    }

                    val duration = chronometer.stop()
                    val nextVersion = currentVersion + 1
                    Timber.e("Realm migration from $currentVersion to $nextVersion. Duration: ${duration}ms")
                    currentVersion = nextVersion
                }
            }
        }

        /**
         * Any two runners are equal, and hashCode matches by using only the class.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return true
        }

        override fun hashCode(): Int = javaClass.hashCode()
    }

    /**
     * A base interface for classes that migrate the realm database.
     */
    interface Migration {

        /**
         * Get the version for this migration. Migrations are run in version order, each migration only running after its predecessor.
         */
        val version: Long

        /**
         * `true` if the settings repository has to be flagged after this migration has run, `false` by default.
         */
        val isSchemaChanged: Boolean
            get() = false

        /**
         * Executes the migration on given realm instance.
         *
         * @param realm the realm instance upon which the migration will be done.
         */
        fun migrate(realm: DynamicRealm)
    }
}
