// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core): no Facebook app
// exists here; it keeps the auto-logging flag the app sets.
package com.facebook

object FacebookSdk {
    private var autoLogAppEventsEnabled = false

    @JvmStatic
    fun setAutoLogAppEventsEnabled(flag: Boolean) {
        autoLogAppEventsEnabled = flag
    }

    @JvmStatic
    fun getAutoLogAppEventsEnabled() = autoLogAppEventsEnabled

    @JvmStatic
    fun getApplicationId() = ""
}
