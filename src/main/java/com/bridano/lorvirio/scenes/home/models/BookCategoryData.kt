/*
 * Pairs one book category with its rows; the rows list can be reassigned later.
 */
package com.bridano.lorvirio.scenes.home.models

import com.bridano.lorvirio.models.enums.BookCategory

data class BookCategoryData(
    val category: BookCategory,
    var rows: List<BookRow>
)
