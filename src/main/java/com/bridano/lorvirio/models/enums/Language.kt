/*
 * Maps integer codes 0 to 10 to languages, and any other code falls back to FR.
 */
package com.bridano.lorvirio.models.enums

enum class Language(val rawValue: Int) {
    FR(0),
    EN(1),
    DE(2),
    ES(3),
    IT(4),
    PT(5),
    SIMPLIFIED_CHINESE(6),
    TRADITIONAL_CHINESE(7),
    RU(8),
    AR(9),
    CZ(10);

    companion object {
        fun fromIndex(rawValue: Int): Language {
            return entries.find { it.rawValue == rawValue } ?: FR
        }
    }
}
