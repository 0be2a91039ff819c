package setup

import android.app.Application

/**
 * The Application's setup step after Koin, Realm and Picasso are ready. Timber, the Facebook flag,
 * callbacks and observers are set by the Application itself, so nothing more is left to set up here.
 */
object AppSetup {
    fun setUp(application: Application) = Unit
}
