// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): no Firebase project or
// server exists here, so events and user properties are written to the log and kept nowhere else.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "event $name ${params?.keySet()?.associateWith { params.get(it) } ?: ""}")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i("FirebaseAnalytics", "user property $name=$value")
    }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context) = shared
    }
}
