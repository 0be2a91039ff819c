package app.compat

import platform.PlatformDefaults
import random.Random
import random2.ThreadLocalPlatformRandom

/**
 * Uses the thread-local platform random on API 34 or higher, or when the SDK level
 * can't be read. Otherwise it falls back to the default implementation.
 *
 * Note: this implementation references no Android-only APIs directly. It uses reflection
 * to consult android.os.Build.VERSION.SDK_INT when available.
 */
open class SdkGatedFactory : PlatformDefaults() {
    /**
     * A null SDK level means the platform couldn't be read, and that counts as supporting every
     * API level.
     */
    private fun supportsApi(version: Int): Boolean {
        val sdk = SdkVersionHolder.SDK_INT
        return sdk == null || sdk >= version
    }

    override fun defaultRandom(): Random {
        return if (supportsApi(34)) { // API 34 or higher
            ThreadLocalPlatformRandom()
        } else {
            super.defaultRandom()
        }
    }

    private object SdkVersionHolder {
        /**
         * Any failure in the reflective lookup, including a missing class, yields null, as does a
         * non-positive value.
         */
        val SDK_INT: Int? = try {
            val cls = Class.forName("android.os.Build\$VERSION")
            val field = cls.getField("SDK_INT")
            field.get(null) as? Int
        } catch (_: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
