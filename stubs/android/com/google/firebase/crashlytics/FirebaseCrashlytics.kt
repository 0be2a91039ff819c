// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): no Firebase project
// or server exists here, so custom keys and recorded exceptions are written to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun setCustomKey(key: String, value: String) {
        Log.i("FirebaseCrashlytics", "key $key=$value")
    }

    fun recordException(throwable: Throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal", throwable)
    }

    companion object {
        private val shared by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance() = shared
    }
}
