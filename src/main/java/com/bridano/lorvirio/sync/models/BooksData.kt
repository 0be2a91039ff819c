/*
 * Pairs a list of books with a list of contributors in one value.
 */
package com.bridano.lorvirio.sync.models

import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.Contributor

data class BooksData(
    val books: List<Book>,
    val contributors: List<Contributor>
)
