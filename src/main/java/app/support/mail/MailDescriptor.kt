/*
 * Holds an email draft as an immutable value and offers a mutable builder to create or change one.
 * toBuilder copies every field into a fresh Builder, each setter replaces its value and returns
 * the same builder for chaining, and build copies the lists so later builder edits do not reach a
 * value already built.
 */
package app.support.mail

import android.content.res.Resources
import org.koin.core.component.KoinComponent

data class MailDescriptor(
  val to: List<String>,
  val cc: List<String>,
  val subject: String,
  val body: String,
  val technicalBody: String,
) {
  fun toBuilder(): Builder {
    return Builder()
      .setToList(to)
      .setCc(cc)
      .setSubject(subject)
      .setBody(body)
      .setTechnicalBody(technicalBody)
  }

  class Builder : KoinComponent {
    /**
     * Koin is needed when a Builder is created, but Resources are resolved only on first use by
     * the resource-based setters.
     */
    private val resources: Lazy<Resources> = getKoin().inject()
    private val to = ArrayList<String>()
    private val cc = ArrayList<String>()
    private var subject = ""
    private var body = ""
    private var technicalBody = ""

    fun build(): MailDescriptor {
      return MailDescriptor(to.toList(), cc.toList(), subject, body, technicalBody)
    }

    private fun getResources(): Resources {
      return resources.value
    }

    fun setBody(arg: String): Builder {
      body = arg
      return this
    }

    fun setCc(arg: List<String>): Builder {
      cc.clear()
      cc.addAll(arg)
      return this
    }

    fun setToResource(resId: Int): Builder {
      return setTo(getResources().getString(resId))
    }

    /**
     * Drops any earlier recipients, so the draft ends up with just this one address.
     */
    fun setTo(arg: String): Builder {
      to.clear()
      to.add(arg)
      return this
    }

    fun setToList(arg: List<String>): Builder {
      to.clear()
      to.addAll(arg)
      return this
    }

    fun setSubjectResource(resId: Int): Builder {
      return setSubject(getResources().getString(resId))
    }

    fun setSubject(arg: String): Builder {
      subject = arg
      return this
    }

    fun setTechnicalBody(arg: CharSequence): Builder {
      technicalBody = arg.toString()
      return this
    }
  }
}
