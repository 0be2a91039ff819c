/*
 * Holds one book's fields as a flat record; only id, durationInSeconds, cost, category and type
 * are non-null, so callers must null-check the rest.
 */
package com.bridano.lorvirio.scenes.home.models

import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import java.util.Date

data class BookRow(
    val id: String,
    val title: String?,
    val summary: String?,
    val duration: String?,
    val durationInSeconds: Int,
    val tags: String?,
    val coverUrl: String?,
    val cost: CostType,
    val category: BookCategory,
    val type: BookType,
    val timestamp: Date?
)
