/*
 * Builds the summary shown for one book id from its localization (title, summary, tags, duration),
 * its resolved Book model (category) and its reader contributor. Only a missing localization
 * yields null.
 */
package com.bridano.lorvirio.usecases

import app.extensions.nullIfZero
import app.mapper.Mapper
import app.domain.ModelResolver
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.scenes.book.models.BookSummaryData
import kotlinx.coroutines.CoroutineDispatcher

class GetBookSummaryData(
    private val modelResolver: ModelResolver,
    private val secondsToDurationMapper: Mapper<Int, String>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val getReaderContributor: SuspendUseCase<String?, ContributorData>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, BookSummaryData?>(dispatcher) {

    override suspend fun suspendRun(param: String): BookSummaryData? {
        val book: Book? = modelResolver.getBook(param)

        // A missing Book does not end the build; it only leaves the category null and passes a
        // null id to the reader lookup.
        val bookLocalization = getBookLocalization.get(param) ?: return null
        val bookTitle = bookLocalization.title
        val bookSummary = bookLocalization.summary
        // "a;b" gives ["a", "b"]; an empty tags string gives a one-element list holding "".
        val bookTags = bookLocalization.tags.split(";")
        // A duration of 0 seconds becomes null, so the mapper only formats non-zero values.
        val bookDuration = bookLocalization.duration.nullIfZero()?.let(secondsToDurationMapper::map)
        val bookReader = getReaderContributor.get(book?.id)
        val bookStatus = "Non lu"
        val bookCategory = book?.category?.let(BookCategory::fromIndex)

        return BookSummaryData(
            bookTitle,
            bookSummary,
            bookTags,
            bookDuration,
            bookStatus,
            bookReader,
            bookCategory
        )
    }
}
