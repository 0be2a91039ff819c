/*
 * Implements Mailer by turning a MailDescriptor into an ACTION_SEND intent of type message/rfc822
 * and starting it through a system chooser titled with a string resource.
 */
package app.support.mail

import android.content.Context
import android.content.Intent
import com.bridano.lorvirio.R

class ChooserMailer : Mailer {
  override suspend fun composeMail(
    context: Context,
    descriptor: MailDescriptor,
  ) {
    // Only recipients, cc, subject and body become extras; technicalBody is not sent by this
    // mailer.
    Intent.createChooser(
      Intent(
        Intent.ACTION_SEND,
      ).setType("message/rfc822")
        .putExtra(Intent.EXTRA_EMAIL, descriptor.to.toTypedArray())
        .putExtra(Intent.EXTRA_CC, descriptor.cc.toTypedArray())
        .putExtra(Intent.EXTRA_SUBJECT, descriptor.subject)
        .putExtra(Intent.EXTRA_TEXT, descriptor.body),
      context.getString(R.string.choose_email_app),
    ).let(context::startActivity)
  }
}
