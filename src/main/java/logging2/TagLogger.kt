/*
 * Forwards each message to the factory's logger for this tag, fetching it on every call.
 */
package logging2

import log.LoggerFactory

class TagLogger(private val tag: String) : Logger {

    override fun log(arg: String) = logTagged(arg)

    fun logTagged(arg: String) {
        LoggerFactory.withTag(tag).log(arg)
    }

}
