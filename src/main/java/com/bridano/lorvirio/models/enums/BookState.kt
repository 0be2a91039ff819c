/*
 * Maps a stored integer to a book state, and any code other than 1 reads as NORMAL.
 */
package com.bridano.lorvirio.models.enums

enum class BookState(val rawValue: Int) {
    NORMAL(0),
    DELETED(1);

    companion object {
        fun fromIndex(rawValue: Int): BookState {
            return entries.find { it.rawValue == rawValue } ?: NORMAL
        }
    }
}
