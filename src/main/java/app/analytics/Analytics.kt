/*
 * An event and user-property sink, whose companion looks up the Koin-registered Analytics on every
 * call and forwards events to it.
 */
package app.analytics

import android.os.Bundle
import org.koin.core.component.KoinComponent

interface Analytics {

  fun logEvent(key: String, extras: Bundle? = null)
  fun setUserProperty(name: String, value: Any?)

  interface Listener

  companion object DEFAULT : KoinComponent {
    fun logEvent(key: String, extras: Bundle? = null) {
      getKoin().get<Analytics>().logEvent(key, extras)
    }
  }

}
