/*
 * Registers a new KoinApplication with KoinHolder before running the caller's declarations, so a
 * second start throws before any of them run, then calls createEagerInstances.
 */
package app.koin

import koin.KoinApplication

object KoinStarter {
    fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
        val koinApplication = KoinApplication.create()
        KoinHolder.setKoinApplication(koinApplication)
        koinApplication.appDeclaration()
        koinApplication.createEagerInstances()

        return koinApplication
    }
}
