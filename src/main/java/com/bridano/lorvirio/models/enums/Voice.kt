/*
 * Maps integer codes 0 to 3 to voices, and any other code falls back to CHANEL.
 */
package com.bridano.lorvirio.models.enums

enum class Voice(val rawValue: Int) {
    CHANEL(0),
    GABRIEL(1),
    HAZEL(2),
    SAGE(3);

    companion object {
        fun fromIndex(rawValue: Int): Voice {
            return entries.find { it.rawValue == rawValue } ?: CHANEL
        }
    }
}
