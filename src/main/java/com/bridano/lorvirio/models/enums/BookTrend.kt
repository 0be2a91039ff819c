/*
 * Maps an integer code to a trend, and any code other than 1 falls back to NORMAL.
 */
package com.bridano.lorvirio.models.enums

enum class BookTrend(val rawValue: Int) {
    NORMAL(0),
    POPULAR(1);

    companion object {
        fun fromIndex(rawValue: Int): BookTrend {
            return entries.find { it.rawValue == rawValue } ?: NORMAL
        }
    }
}
