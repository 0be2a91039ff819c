/*
 * Defines the contract for composing an email from a MailDescriptor, plus a Context extension that
 * runs it. sendMail launches a coroutine on the main dispatcher and can show a wait dialog. It
 * then resolves the current Mailer from Koin, calls composeMail and cancels the dialog afterwards.
 */
package app.support.mail

import android.content.Context
import com.bridano.lorvirio.R
import dispatchers.AppDispatchers
import app.dialog.DialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

interface Mailer {
  suspend fun composeMail(
    context: Context,
    descriptor: MailDescriptor,
  )

  companion object MailSender : KoinComponent {
    fun Context.sendMail(
      descriptor: MailDescriptor,
      withLoader: Boolean = false,
    ) {
      CoroutineScope(AppDispatchers.main).launch {
        val dialog = if (withLoader) {
          DialogBuilder(this@sendMail)
            .setTitleRes(R.string.please_wait)
            .setLoaderVisible(true)
            .show()
        } else {
          null
        }
        try {
          // The Mailer is looked up on each call, so whichever binding Koin holds at that moment
          // is used.
          getKoin().get<Mailer>().composeMail(
            this@sendMail,
            descriptor,
          )
        } finally {
          // The loader is dismissed even when composeMail throws.
          dialog?.cancel()
        }
      }
    }
  }
}
