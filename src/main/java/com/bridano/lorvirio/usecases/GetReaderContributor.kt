/*
 * Builds the contributor details shown for a book's reader. It resolves the book, picks a
 * contributor id, looks that contributor up and then fills name, website and avatar, using string
 * resources where data is missing. The id comes from the localization's readerId when present and
 * otherwise from the book's own contributorId.
 */
package com.bridano.lorvirio.usecases

import android.content.res.Resources
import app.extensions.nullIfBlank
import app.domain.ModelResolver
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.R
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Contributor
import com.bridano.lorvirio.models.enums.BookCategory
import kotlinx.coroutines.CoroutineDispatcher

class GetReaderContributor(
    private val resources: Resources,
    private val modelResolver: ModelResolver,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    dispatcher: CoroutineDispatcher
) : UseCase<String?, ContributorData>(dispatcher) {
    override suspend fun suspendRun(arg: String?): ContributorData {
        val book = modelResolver.getBook(arg)
        val contributorId = resolveContributorId(book)
        val contributor = modelResolver.getContributor(contributorId)

        return ContributorData(
            name = resolveDisplayName(book, contributor),
            websiteUrl = resolveWebsiteUrl(contributor),
            avatarUrl = contributor?.avatarUrl
        )
    }

    private suspend fun resolveContributorId(book: Book?): String? {
        val bookId = book?.id
        val readerId = if (bookId != null) getBookLocalization.get(bookId)?.readerId else null
        // A blank readerId counts as absent, so the book's contributorId is used instead; with no
        // book both sides are null and the contributor lookup gets null.
        return readerId?.nullIfBlank() ?: book?.contributorId
    }

    private fun resolveDisplayName(book: Book?, contributor: Contributor?): String {
        return when {
            // Category MINE wins over any contributor, so the self label shows even when a
            // contributor was found; a found contributor with a null name falls back to the
            // anonymous label.
            book?.category == BookCategory.MINE.rawValue -> resources.getString(R.string.reader_self)
            contributor != null -> contributor.name ?: resources.getString(R.string.reader_anonymous)
            else -> resources.getString(R.string.reader_anonymous)
        }
    }

    /**
     * Both a missing contributor and a missing websiteUrl give the reader_website resource.
     */
    private fun resolveWebsiteUrl(contributor: Contributor?): String =
        contributor?.websiteUrl ?: resources.getString(R.string.reader_website)
}
