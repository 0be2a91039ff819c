/*
 * Reads the title, message and url extras of an intent into a push message.
 */
package app.mapper

import android.content.Intent
import com.bridano.lorvirio.system.message.PushMessage

class IntentToPushMessageMapper : Mapper<Intent, PushMessage?> {

    override fun map(arg: Intent) = arg.run {
        val title = getStringExtra("title")
        val message = getStringExtra("message")
        val url = getStringExtra("url")
        // The result is null unless both title and message are non-empty. url may be absent and
        // passes through as null.
        if (title.isNullOrEmpty() || message.isNullOrEmpty()) null
        else PushMessage(
            title = title,
            message = message,
            url = url
        )
    }
}
