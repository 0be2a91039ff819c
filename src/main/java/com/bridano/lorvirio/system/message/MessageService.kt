/*
 * Receives Firebase push messages, maps each to a PushMessage and shows it as a notification, and
 * passes every refreshed registration token to the token store. Its dependencies come lazily from
 * Koin on first use.
 */
package com.bridano.lorvirio.system.message

import android.content.Intent
import android.net.Uri
import app.auth.MessageTokenStore
import app.mapper.IntentToPushMessageMapper
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import notifications.NotificationHelper
import org.koin.android.ext.android.inject

internal class MessageService : FirebaseMessagingService() {

    private val pushParser by inject<IntentToPushMessageMapper>()
    private val notifier by inject<NotificationHelper>()
    private val tokenStore by inject<MessageTokenStore>()

    /**
     * A message with no url opens HomeActivity, and one with a url goes out as ACTION_VIEW, so
     * whatever app handles that address opens it.
     */
    private fun showNotification(message: PushMessage) {
        val intent =
                if (message.url == null)
                    Intent(this, HomeActivity::class.java)
                else
                    Intent(Intent.ACTION_VIEW, Uri.parse(message.url))
        notifier.show(intent, message)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val message = pushParser.map(remoteMessage.toIntent())
        // When the mapper returns null for a message, no notification is shown.
        if (message != null)
            showNotification(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        tokenStore.setToken(token)
    }
}
