package realm

import io.realm.Realm

/**
 * The value the block returns, of any type E, is handed back to the caller unchanged.
 */
interface RealmExecutor {

    /**
     * Runs a block of code with a Realm instance.
     *
     * @param block the block of code to run. The block must accept a
     *        Realm instance as its parameter.
     * @return the result of the block.
     */
    fun <E> execute(block: (Realm) -> E): E
}
