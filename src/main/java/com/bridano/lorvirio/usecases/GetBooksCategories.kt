/*
 * Builds the ordered list of book sections shown for a given book type. suspendRun loads the
 * books, groups them by category index, pairs each book with its localization, maps the pairs to
 * rows, and then adds sections in a fixed order: popular, brand new, the grouped categories, then
 * short and long. Books with no localization are dropped from every section. Row order inside the
 * grouped and popular sections depends on the premium flag, through sortRows. The comparators in
 * the companion object set every ordering.
 */
package com.bridano.lorvirio.usecases

import usecase.SuspendUseCase
import usecase.UseCase
import android.content.res.Resources
import app.mapper.Mapper
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookTrend
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import kotlinx.coroutines.CoroutineDispatcher
import predicate.Predicate
import app.domain.BookRepository
import settings2.SettingsRepository

class GetBooksCategories(
    private val resources: Resources,
    private val bookRepository: BookRepository,
    private val settingsRepository: SettingsRepository,
    private val shouldActivateChristmasModePredicate: Predicate<Unit?>,
    private val bookToRow: Mapper<Pair<Book, BookLocalization>, BookRow>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    dispatcher: CoroutineDispatcher
) : UseCase<BookType?, List<BookCategoryData>>(dispatcher) {

    override suspend fun suspendRun(arg: BookType?): List<BookCategoryData> {
        val books = bookRepository.getBooksByType(arg)
        val categoryToBooks = mutableMapOf<Int, MutableList<Book>>()

        books.forEach { book ->
            val category = book.category
            // mutableMapOf keeps insertion order, so the groups follow each category's first
            // appearance until they are sorted by title below.
            if (categoryToBooks[category] == null) {
                categoryToBooks[category] = mutableListOf<Book>()
            }
            categoryToBooks[category]?.add(book)
        }

        val categoryToLocalizations: MutableMap<Int, List<Pair<Book, BookLocalization>>> = mutableMapOf()
        categoryToBooks.forEach() { entry ->
            val localizations = toBookLocalizations(entry.value)
            categoryToLocalizations[entry.key] = localizations
        }

        val categoriesData = categoryToLocalizations.toList().map { pairs ->
            val category = BookCategory.fromIndex(pairs.first)
            BookCategoryData(category, sortRows(toBookRows(pairs.second)))
        }

        val categoriesDatas = mutableListOf<BookCategoryData>()
        // Popular category
        val popularBooks = books.filter { it.trend == BookTrend.POPULAR.rawValue }
        val popularRows = sortRows(toBookRows(toBookLocalizations(popularBooks)))
        addCategoryIfNotEmpty(categoriesDatas, BookCategory.POPULAR, popularRows)

        // Brand New (recent books)
        val recentBooks = toBookRows(toBookLocalizations(books)).filterNot { it.category == BookCategory.MINE }
            .sortedWith(RecentFirstComparator()).take(10)
        addCategoryIfNotEmpty(categoriesDatas, BookCategory.BRAND_NEW, recentBooks)

        // categories: the user's own books go first, Christmas books second while Christmas mode is active
        categoriesData.apply {
            // Sections are visited in title order. A section containing a MINE row goes to index
            // 0. A Christmas section goes to index 1 while the predicate holds. For example,
            // [POPULAR, BRAND_NEW] becomes [MINE, POPULAR, BRAND_NEW] and then [MINE, XMAS,
            // POPULAR, BRAND_NEW]. If the Christmas section is visited first, a later MINE insert
            // pushes it to index 2.
            filter { it.rows.isNotEmpty() }.sortedWith(TitleComparator(resources)).forEach { data ->
                if (data.rows.any { it.category == BookCategory.MINE }) {
                    categoriesDatas.add(0, data)
                } else {
                    if (data.rows.any { it.category in listOf(BookCategory.CHRISTMAS, BookCategory.NR_CHRISTMAS)	}
                        && shouldActivateChristmasModePredicate.apply(null)) {
                        categoriesDatas.add(1, data)
                    } else {
                        categoriesDatas.add(data)
                    }
                }
            }
        }
        // Small/longest books
        val allBooks = toBookRows(toBookLocalizations(books))
            .filterNot { it.category == BookCategory.MINE }.filter { it.durationInSeconds > 0 }
            .sortedWith(CostTiebreakComparator(DurationComparator()))
        val smallBooks = allBooks.take(10)
        addCategoryIfNotEmpty(categoriesDatas, if (arg == BookType.NURSERY_RHYME) BookCategory.NR_SMALL else BookCategory.SMALL, smallBooks)
        // takeLast yields the 10 longest, re-sorted longest first. With 12 books, the short
        // section holds books 1–10 and the long section holds 3–12, so 8 appear in both.
        val lengthyBooks = allBooks.takeLast(10).sortedWith(LongestFirstComparator())
        addCategoryIfNotEmpty(categoriesDatas, if (arg == BookType.NURSERY_RHYME) BookCategory.NR_LONG else BookCategory.LONG, lengthyBooks)
        return categoriesDatas
    }

    private fun addCategoryIfNotEmpty(
        list: MutableList<BookCategoryData>,
        category: BookCategory,
        rows: List<BookRow>
    ) {
        // Empty row lists add no section, so a missing section means it had no rows.
        if (rows.isNotEmpty()) {
            list.add(BookCategoryData(category, rows))
        }
    }

    private fun toBookRows(bookLocalizations: List<Pair<Book, BookLocalization>>): List<BookRow> {
        // Any pair the mapper turns into null gets no row.
        return bookLocalizations.mapNotNull { bookToRow.map(it) }
    }

    private fun sortRows(rows: List<BookRow>): List<BookRow> {
        // Premium users see the newest rows first. Other users see the cheapest rows first, with
        // the newest first among equal costs.
        return if (settingsRepository.isPremium) {
            rows.sortedWith(NewestFirstComparator())
        } else {
            rows.sortedWith(NewestTiebreakComparator(CostComparator()))
        }
    }

    private suspend fun toBookLocalizations(books: List<Book>): List<Pair<Book, BookLocalization>> {
        val bookLocalizations = mutableListOf<Pair<Book, BookLocalization>>()
        // Localizations are fetched one book at a time, and a null result skips the book. Output
        // order follows the input order.
        books.forEach { book ->
            getBookLocalization(book.id)?.let { localization ->
                bookLocalizations.add(book to localization)
            }
        }
        return bookLocalizations
    }

    private companion object {
        private class CostComparator : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                return compareValues(o1.cost, o2.cost)
            }
        }

        /**
         * The arguments are swapped, so larger timestamps sort first.
         */
        private class NewestFirstComparator : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                return compareValues(o2.timestamp, o1.timestamp)
            }
        }

        private class NewestTiebreakComparator(
            private val primary: Comparator<BookRow>
        ) : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                val result = primary.compare(o1, o2)
                // The timestamp decides only when primary reports equality, and then the newest
                // comes first.
                return if (result == 0) {
                    compareValues(o2.timestamp, o1.timestamp)
                } else {
                    result
                }
            }
        }

        private class RecentFirstComparator : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                return compareValues(o2.timestamp, o1.timestamp)
            }
        }

        private class LongestFirstComparator : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                return compareValues(o2.durationInSeconds, o1.durationInSeconds)
            }
        }

        private class DurationComparator : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                return compareValues(o1.durationInSeconds, o2.durationInSeconds)
            }
        }

        private class CostTiebreakComparator(
            private val primary: Comparator<BookRow>
        ) : Comparator<BookRow> {
            override fun compare(o1: BookRow, o2: BookRow): Int {
                // The cost decides only on a primary tie, and then the lower cost comes first.
                val result = primary.compare(o1, o2)
                return if (result == 0) {
                    compareValues(o1.cost, o2.cost)
                } else {
                    result
                }
            }
        }

        class TitleComparator(
            private val resources: Resources
        ) : Comparator<BookCategoryData> {
            override fun compare(o1: BookCategoryData, o2: BookCategoryData): Int {
                // Sections are ordered by the resolved title text, so the order follows the
                // current locale's strings, compared as plain Strings.
                val left = resources.getString(o1.category.title)
                val right = resources.getString(o2.category.title)
                return compareValues(left, right)
            }
        }
    }
}
