/*
 * Maps an integer code to ALL_TIME or CHRISTMAS, and any code other than 1 gives ALL_TIME.
 */
package com.bridano.lorvirio.models.enums

enum class MagicianSeason(val rawValue: Int) {
    ALL_TIME(0),
    CHRISTMAS(1);

    companion object {
        fun fromIndex(rawValue: Int): MagicianSeason {
            return entries.find { it.rawValue == rawValue } ?: ALL_TIME
        }
    }
}
