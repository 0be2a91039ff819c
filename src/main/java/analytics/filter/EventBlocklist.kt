/*
 * Filters analytics events by name using a blocklist read from app settings. enable loads the list
 * and turns filtering on only when the list is non-empty, and isBlockedEvent then checks whether a
 * name is in the list. Each entry point first asks CrashShield whether this object is flagged and
 * sends any throwable to it, so a failure returns false instead of propagating.
 */
package analytics.filter

import app.crash.CrashShield
import async.AppSettingsManager
import async.JsonArrays

/**
 * Decides which analytics events are blocked.
 */
object EventBlocklist {

    /**
     * Stays false until enable finds a non-empty list, so every name counts as allowed before
     * that.
     */
    private var enabled = false
    private var blockedEvents: Set<String> = HashSet()

    @JvmStatic
    fun enable() {
        if (CrashShield.isObjectCrashing(EventBlocklist::class.java)) {
            return
        }

        try {
            loadBlocklist()
            if (blockedEvents.isNotEmpty()) {
                enabled = true
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, EventBlocklist::class.java)
        }
    }

    @JvmStatic
    fun isBlockedEvent(eventName: String): Boolean {
        if (CrashShield.isObjectCrashing(EventBlocklist::class.java)) {
            return false
        }

        try {
            if (!enabled) {
                return false
            }

            return blockedEvents.contains(eventName)
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, EventBlocklist::class.java)
            return false
        }
    }

    private fun loadBlocklist() {
        if (CrashShield.isObjectCrashing(this)) {
            return
        }

        try {
            val settings =
                AppSettingsManager.getAppSettings(com.facebook.e_2.m(), false) ?: return
            // A null result keeps the set loaded earlier rather than clearing it.
            val eventNames: HashSet<String>? = JsonArrays.toStringSet(settings.eventBlocklist)
            if (eventNames != null) {
                blockedEvents = eventNames
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
        }

    }

}
