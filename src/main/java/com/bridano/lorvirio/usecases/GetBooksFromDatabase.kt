/*
 * Loads every stored book, pairs each with its localization and drops books that have none, keeps
 * pairs whose localized title or tags contain the search text, sorts them newest first by creation
 * date and maps them to rows. Matching ignores accents and case, because query, title and tags all
 * pass through normalizeForSearch.
 */
package com.bridano.lorvirio.usecases

import app.mapper.Mapper
import app.domain.BookRepository
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.scenes.home.models.BookRow
import kotlinx.coroutines.CoroutineDispatcher
import java.text.Normalizer

class GetBooksFromDatabase(
	private val bookRepository: BookRepository,
	private val bookToRow: Mapper<Pair<Book, BookLocalization>, BookRow>,
	private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
	dispatcher: CoroutineDispatcher
) :
	UseCase<String?, List<BookRow>>(dispatcher) {

	override suspend fun suspendRun(arg: String?): List<BookRow> {
		return bookRepository.getBooksByType(null)
			.mapNotNull { book -> getBookLocalization.get(book.id)?.let { localization -> book to localization } }
			.filter {
				when (arg) {
					// A null query keeps every book; an empty query also keeps every book, since
					// any string contains the empty string.
					null -> true
					else -> {
						// For example, the query "Café" becomes "cafe" and matches a title such as
						// "CAFÉ noir".
						val normalizedQuery = normalizeForSearch(arg)

						val titleMatch =
							normalizeForSearch(it.second.title).contains(normalizedQuery)

						val tagsMatch =
							normalizeForSearch(it.second.tags).contains(normalizedQuery)

						titleMatch || tagsMatch
					}
				}
			}.sortedByDescending { it.second.creationDate }.mapNotNull { bookToRow.map(it) }
	}

	// Strips diacritics and lowercases so searches ignore accents and case
	private fun normalizeForSearch(value: String): String {
		// NFD splits "é" into "e" plus a combining accent, the regex removes the accent, and so
		// "Élan" becomes "elan".
		return Normalizer.normalize(value, Normalizer.Form.NFD)
			.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
			.lowercase()
	}

}
