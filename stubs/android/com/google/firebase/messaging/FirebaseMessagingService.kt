// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): no Firebase
// project or server exists here, so nothing delivers pushes on its own. A started service with a
// push's data as intent extras receives it as a message, as FCM delivers data messages.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) onMessageReceived(RemoteMessage(intent))
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
