/*
 * Pairs a localized book id with its pages as plain strings.
 */
package app.book.model

import com.bridano.lorvirio.models.LocalizedBookId

data class SynthesizeTextToFileArg(
        val localizedBookId: LocalizedBookId,
        val pages: List<String>
)
