/*
 * Stores one KoinApplication: setting it a second time throws KoinAppAlreadyStartedException, and
 * reading it before it is set fails with an IllegalStateException.
 */
package app.koin

import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

object KoinHolder {
    private var koinApplication: KoinApplication? = null

    fun getKoinApplication(): KoinApplication {
        return koinApplication ?: error("KoinApplication has not been started")
    }

    fun setKoinApplication(koinApplication: KoinApplication) {
        if (this.koinApplication != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        this.koinApplication = koinApplication
    }
}
