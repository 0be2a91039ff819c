/*
 * Maps an integer rating code to like or dislike, and codes other than 1 or 2 give UNKNOWN.
 */
package com.bridano.lorvirio.models.enums

enum class Grade(val rawValue: Int) {
    UNKNOWN(0),
    DISLIKE(1),
    LIKE(2);

    companion object {
        fun fromIndex(rawValue: Int): Grade {
            return entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}
