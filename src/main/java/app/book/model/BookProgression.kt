/*
 * Pairs a book id with a Long progression value.
 */
package app.book.model

data class BookProgression(val bookId: String, val progression: Long)
