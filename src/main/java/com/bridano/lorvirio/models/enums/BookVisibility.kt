/*
 * Maps an integer code to a visibility level, and codes outside 0 to 2 fall back to NONE.
 */
package com.bridano.lorvirio.models.enums

enum class BookVisibility(val rawValue: Int) {
    NONE(0),
    BETA(1),
    PUBLIC(2);

    companion object {
        fun fromIndex(rawValue: Int): BookVisibility {
            return entries.find { it.rawValue == rawValue } ?: NONE
        }
    }
}
