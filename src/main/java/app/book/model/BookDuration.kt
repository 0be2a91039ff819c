/*
 * Pairs a book localization id with an integer duration value.
 */
package app.book.model

data class BookDuration(val bookLocalizationId: String, val duration: Int)
