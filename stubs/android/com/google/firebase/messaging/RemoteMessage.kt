// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push whose data travels as the
// extras of an intent.
package com.google.firebase.messaging

import android.content.Intent

class RemoteMessage(private val intent: Intent) {
    fun toIntent(): Intent = Intent(intent)
}
