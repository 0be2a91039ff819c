/*
 * A singleton holding an initialized flag and a lazily created cached thread pool. markInitialized
 * sets the flag, and any throwable goes to CrashUtil.handleThrowable.
 */
package solvalia

import crash.CrashUtil
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object SolvaLiaManager {
    private val TAG = SolvaLiaManager::class.java.toString()
    private val executor by lazy {
        Executors.newCachedThreadPool()
    }
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun markInitialized() {
        // Returns without setting the flag when CrashUtil.isCrashing reports true for this class.
        if (CrashUtil.isCrashing(SolvaLiaManager::class.java)) return
        try {
            initialized.set(true)
        } catch (t: Throwable) {
            CrashUtil.handleThrowable(t, SolvaLiaManager::class.java)
        }
    }
}
