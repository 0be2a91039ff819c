/*
 * Turns a push message into a system notification. The default helper makes sure the channel
 * exists, wraps the intent in a pending intent that starts a new task, then builds the
 * notification and posts it.
 */
package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.bridano.lorvirio.system.message.PushMessage

/** Shows a push message as a system notification that opens the given intent. */
interface NotificationHelper {
    fun show(intent: Intent, message: PushMessage)
}

class DefaultNotificationHelper(
    private val context: Context,
    private val notificationManager: NotificationManager
) : NotificationHelper {

    override fun show(intent: Intent, message: PushMessage) {
        // Creating a channel that already exists with this ID changes nothing, so it can happen on
        // every show. On Android 8 and later, the channel must exist before notify.
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)
        )
        // The message's hashCode serves as the request code. FLAG_UPDATE_CURRENT refreshes the
        // extras of an earlier pending intent with that same code.
        val pendingIntent = PendingIntent.getActivity(
            context, message.hashCode(), intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(message.title)
            .setContentText(message.message)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // This uses the same id as the request code, so posting an equal message again replaces
        // the earlier notification instead of adding another.
        notificationManager.notify(message.hashCode(), notification)
    }

    private companion object {
        const val CHANNEL_ID = "push"
    }
}
