/*
 * Maps integer codes 0 to 4 to enum values, and any other code decodes to UNKNOWN, the same as 0.
 */
package com.bridano.lorvirio.models.enums

enum class MagicianType(val rawValue: Int) {
    UNKNOWN(0),
    HERO(1),
    LOCATION(2),
    OBJECT(3),
    CUSTOM_HERO(4);

    companion object {
        fun fromIndex(rawValue: Int): MagicianType {
            return entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}
