package realm

import io.realm.Realm

/**
 * Opens the default Realm for the block and closes it afterwards.
 */
class RealmExecutorImpl : RealmExecutor {
    override fun <E> execute(block: (Realm) -> E): E = Realm.getDefaultInstance().use(block)
}
