/*
 * Maps an integer code to free or paid, and any code other than 1 gives FREE.
 */
package com.bridano.lorvirio.models.enums

enum class CostType(val rawValue: Int) {
    FREE(0),
    PAID(1);

    companion object {
        fun fromIndex(rawValue: Int): CostType {
            return entries.find { it.rawValue == rawValue } ?: FREE
        }
    }
}
