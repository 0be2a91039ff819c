/*
 * Contract for a startup step that is given the Android Application to set itself up.
 */
package app.startup

import android.app.Application

interface AppInitializer {
    fun initialize(application: Application)
}
