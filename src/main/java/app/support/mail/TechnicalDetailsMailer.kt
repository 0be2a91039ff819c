/*
 * Wraps another Mailer and rewrites the body before handing the draft to it. The new body is the
 * original body, two blank lines, a translated heading, one blank line, the trimmed technical
 * body, and the text from a technical-info use case.
 */
package app.support.mail

import android.content.Context
import android.content.res.Resources
import com.bridano.lorvirio.R
import usecase.SuspendUseCase
import app.modules.UseCaseFactory
import org.koin.core.component.KoinComponent

class TechnicalDetailsMailer(
  private val resources: Resources,
  private val getTechnicalInfos: SuspendUseCase<Nothing?, String>,
  private val innerMailer: Mailer,
) : Mailer {
  override suspend fun composeMail(
    context: Context,
    descriptor: MailDescriptor,
  ) {
    innerMailer.composeMail(
      context,
      with(descriptor) {
        toBuilder()
          .setBody(decorateWithTechnicalInfos(body, technicalBody))
          .build()
      },
    )
  }

  private suspend fun decorateWithTechnicalInfos(
    body: String,
    technicalBody: String,
  ) = with(StringBuilder()) {
    appendLine(body)
    appendLine()
    appendLine()
    append(resources.getString(R.string.technical_details))
    appendLine()
    appendLine()
    appendLine(technicalBody.trim())
    appendLine(with(SuspendUseCase) { getTechnicalInfos.asText() })
  }.toString()

  companion object Factory : KoinComponent {
    // Called on the mailer to wrap, as in chooserMailer.create(); Resources come from Koin and the
    // use case from UseCaseFactory.
    fun Mailer.create(): TechnicalDetailsMailer {
      return TechnicalDetailsMailer(
        getKoin().get(),
        UseCaseFactory.createUseCase(),
        this,
      )
    }
  }
}
