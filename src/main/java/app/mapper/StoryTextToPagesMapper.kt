/*
 * Splits story text into Page records, one for each line kept by filterBlankLines. Each page
 * carries the book localization id, a fresh random UUID and the current time.
 */
package app.mapper

import app.extensions.filterBlankLines
import time.DateTimeProvider
import com.bridano.lorvirio.models.database.Page
import java.util.UUID

class StoryTextToPagesMapper(
    private val dateTimeProvider: DateTimeProvider
) : Mapper<StoryTextToPagesMapperData, List<Page>> {

    override fun map(arg: StoryTextToPagesMapperData) = arg.storyText
        .split(System.lineSeparator())
        .filterBlankLines()
        .mapIndexed { i, pageText ->
            Page().apply {
                id = UUID.randomUUID().toString()
                bookLocalizationId = arg.bookLocalizationId
                contentText = pageText
                // Indices count from 0 over the filtered lines, so they stay contiguous.
                pageIndex = i
                timestamp = dateTimeProvider.now()
            }
        }
}
