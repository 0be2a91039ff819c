// Stand-in for Realm Java's io.realm.Realm (realm-android-library). The real library needs its
// native engine, built only for Android devices, and a Gradle bytecode transformer, so here a Realm
// is an in-memory store of the app's model objects that lives for the process (RealmStore.kt).
// It offers the members the app calls: init, the default configuration and instance, write
// transactions (begun, committed or cancelled), queries, copying objects in and out, and deleting.
package io.realm

import android.content.Context
import java.io.Closeable
import java.io.File

class Realm private constructor(internal val store: RealmStore, val configuration: RealmConfiguration) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    /** Runs [transaction] in a write transaction, which is cancelled if it throws. */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            store.cancel()
            throw e
        }
        commitTransaction()
    }

    fun beginTransaction() = store.begin()

    fun commitTransaction() = store.commit()

    fun cancelTransaction() = store.cancel()

    val isInTransaction: Boolean get() = store.isInTransaction

    fun <E : RealmModel> where(clazz: Class<E>) = RealmQuery(this, clazz)

    fun <E : RealmModel> copyToRealm(objects: Iterable<E>): List<E> = objects.map { store.upsert(it) }

    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = store.upsert(obj)

    fun insertOrUpdate(obj: RealmModel) {
        store.upsert(obj)
    }

    fun <E : RealmModel> copyFromRealm(realmObject: E): E = store.copyOf(realmObject)

    fun delete(clazz: Class<out RealmModel>) = store.deleteAll(clazz)

    override fun close() = Unit

    companion object {
        internal var applicationContext: Context? = null
        private var defaultConfiguration: RealmConfiguration? = null
        private val stores = HashMap<String, RealmStore>()

        @JvmStatic
        fun init(context: Context) {
            applicationContext = context.applicationContext ?: context
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        /** Opens the default Realm, migrating a store of an older schema version first. */
        @JvmStatic
        fun getDefaultInstance(): Realm {
            val config = checkNotNull(defaultConfiguration) { "Call Realm.init(Context) and setDefaultConfiguration() first." }
            val file = File(config.realmDirectory, config.realmFileName)
            val store = synchronized(stores) {
                stores.getOrPut(file.path) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                    RealmStore(config.schemaVersion)
                }.apply {
                    if (version < config.schemaVersion) {
                        config.migration?.migrate(DynamicRealm(schema), version, config.schemaVersion)
                        version = config.schemaVersion
                    }
                }
            }
            return Realm(store, config)
        }

        internal fun storeOf(obj: RealmModel) = synchronized(stores) { stores.values.firstOrNull { it.holds(obj) } }
    }
}
