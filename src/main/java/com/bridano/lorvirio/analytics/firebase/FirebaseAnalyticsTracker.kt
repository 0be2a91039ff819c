/*
 * Adapts Firebase Analytics to the app's `Analytics` interface. Events pass straight through, and
 * user property values are sent as their `toString()`, with null passed on as null.
 */
package com.bridano.lorvirio.analytics.firebase

import app.analytics.Analytics
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsTracker(
    context: Context
) : Analytics {
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(key: String, extras: Bundle?) {
        analytics.logEvent(key, extras)
    }

    override fun setUserProperty(name: String, value: Any?) {
        analytics.setUserProperty(name, value?.toString())
    }
}
