/*
 * Maps integer codes to age bands, and codes outside 1 to 3 decode to UNKNOWN, as 0 does.
 */
package com.bridano.lorvirio.models.enums

enum class TargetedAge(val rawValue: Int) {
    UNKNOWN(0),
    ZERO_TO_THREE(1),
    FOUR_TO_SEVEN(2),
    EIGHT_AND_MORE(3);

    companion object {
        fun fromIndex(rawValue: Int): TargetedAge {
            return entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}
