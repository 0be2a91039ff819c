/*
 * Removes restricted parameter keys from analytics event Bundles, using a name list read from app
 * settings. enable loads the list and turns stripping on only when the list is non-empty.
 * stripRestrictedParams then removes each listed key from the caller's Bundle in place. Every
 * method checks CrashShield first and passes any throwable to it.
 */
package analytics.filter

import android.os.Bundle
import app.crash.CrashShield
import async.AppSettingsManager
import async.JsonArrays
import org.json.JSONArray

/**
 * Removes restricted parameter keys from analytics event parameters.
 */
object RestrictedParams {

    private var enabled = false
    private var blockedParamNames: HashSet<String>? = HashSet()

    @JvmStatic
    fun enable() {
        if (CrashShield.isObjectCrashing(RestrictedParams::class.java)) {
            return
        }

        try {
            // Once enabled, later calls skip reloading, so settings that change after activation
            // are not picked up.
            if (enabled) {
                return
            }

            loadConfig()
            enabled = !blockedParamNames!!.isEmpty()
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, RestrictedParams::class.java)
        }
    }

    private fun loadConfig() {
        if (CrashShield.isObjectCrashing(this)) {
            return
        }

        try {
            val settings =
                AppSettingsManager.getAppSettings(com.facebook.e_2.m(), false) ?: return
            blockedParamNames = parseNames(settings.restrictiveParams)
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
        }
    }

    private fun parseNames(paramValues: JSONArray): HashSet<String>? {
        if (CrashShield.isObjectCrashing(this)) {
            return null
        }

        try {
            // An Exception from the conversion, or a null result, gives an empty set, which leaves
            // enabled false.
            return try {
                JsonArrays.toStringSet(paramValues) ?: HashSet()
            } catch (e: Exception) {
                HashSet()
            }

        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
            return null
        }

    }

    @JvmStatic
    fun stripRestrictedParams(parameters: Bundle?) {
        if (CrashShield.isObjectCrashing(RestrictedParams::class.java)) {
            return
        }

        try {
            if (!enabled || parameters == null) {
                return
            }

            // Bundle.remove does nothing for an absent key, so the loop needs no contains check.
            for (param in blockedParamNames!!) {
                parameters.remove(param)
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, RestrictedParams::class.java)
        }

    }
}
