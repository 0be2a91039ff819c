/*
 * A decorator that passes both calls to its delegate and then writes each one as a Timber debug
 * line under the Analytics tag.
 */
package app.analytics

import android.os.Bundle
import app.extensions.mapIf
import timber.log.Timber

class LoggingAnalytics(private val delegate: Analytics) : Analytics {

  override fun logEvent(key: String, extras: Bundle?) {
    // The delegate runs before the log line, so if the delegate throws, no log line is written.
    delegate.logEvent(key, extras)
    Timber.tag("Analytics").d("log '$key`. Extras=$extras'")
  }

  override fun setUserProperty(name: String, value: Any?) {
    delegate.setUserProperty(name, value)
    Timber.tag("Analytics").d("set user property '${name}=$value'")

  }

  companion object {
    fun Analytics.enableLog(enabled: Boolean): Analytics =
        mapIf(enabled) { LoggingAnalytics(this) }
  }
}
