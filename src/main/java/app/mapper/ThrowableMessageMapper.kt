/*
 * Picks a readable message from the cause's localized message, then its plain message, then the
 * throwable's own two. It skips values that nullIfBlank rejects and otherwise returns an empty
 * string.
 */
package app.mapper

import app.extensions.nullIfBlank

class ThrowableMessageMapper : Mapper<Throwable, String> {

    override fun map(arg: Throwable): String {
        fun findMessage(throwable: Throwable): String {
            return (throwable.cause?.localizedMessage.nullIfBlank()
                ?: throwable.cause?.message.nullIfBlank()
                ?: throwable.localizedMessage.nullIfBlank()
                ?: throwable.message.nullIfBlank())
                .orEmpty()
        }

        return findMessage(arg)
    }
}
