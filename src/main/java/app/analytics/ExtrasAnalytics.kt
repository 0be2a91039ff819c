/*
 * A decorator that passes every call to its delegate and, for events, also appends the key and the
 * rendered extras to EventLog.
 */
package app.analytics

import android.os.Bundle
import app.logs.EventLog

class ExtrasAnalytics(private val delegate: Analytics) : Analytics {

  override fun logEvent(key: String, extras: Bundle?) {
    delegate.logEvent(key, extras)
    // For example, a bundle holding a=1 and b=x renders as "(a=1, b=x)", while a null bundle adds
    // an empty suffix.
    val pretty = extras?.let { bundle ->
      bundle.keySet().joinToString(", ", "(", ")") { "${it}=${bundle.get(it)}" }
    }.orEmpty()
    EventLog.instance.append("📌 $key $pretty")
  }

  override fun setUserProperty(name: String, value: Any?) {
    delegate.setUserProperty(name, value)
  }

  companion object {
    fun Analytics.wrap(): Analytics = ExtrasAnalytics(this)
  }
}
