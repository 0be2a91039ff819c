/*
 * Maps integer codes to parameter keys, and codes other than 1 and 2 decode to UNKNOWN.
 */
package com.bridano.lorvirio.models.enums

enum class ParamKey(val rawValue: Int) {
    UNKNOWN(0),
    NEWS(1),
    SHOW_AD_INTERVAL_BOOKS(2);

    companion object {
        fun fromIndex(rawValue: Int): ParamKey {
            return entries.find { it.rawValue == rawValue } ?: UNKNOWN
        }
    }
}
