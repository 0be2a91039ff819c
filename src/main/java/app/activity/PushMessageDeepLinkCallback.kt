/*
 * On every activity creation, maps the activity's launching intent to a push message and, when
 * that message carries a URL, opens it with an ACTION_VIEW intent.
 */
package app.activity

import app.lifecycle.ActivityCallbacks
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.mapper.Mapper
import com.bridano.lorvirio.system.message.PushMessage
import org.koin.core.component.KoinComponent

class PushMessageDeepLinkCallback(
    private val intentToPushMessageMapper: Mapper<Intent, PushMessage?>
) : ActivityCallbacks(), KoinComponent {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)

        val intent = activity.intent
        val pushMessage = intentToPushMessageMapper.map(intent)

        // Nothing happens when the mapper returns null or when the message has no URL.
        if (pushMessage != null) {
            val url = pushMessage.url

            if (url != null) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
