/*
 * Promo code validation outcomes keyed by integer raw value.
 */
package com.bridano.lorvirio.sync.models

enum class ValidatePromoCodeResult(val rawValue: Int) {
    VALID(0),
    ALREADY_USED(1),
    EXPIRED(2),
    INVALID(3);

    companion object {
        fun fromIndex(rawValue: Int): ValidatePromoCodeResult {
            // Unmatched values, such as 7 or -1, fall back to INVALID.
            return ValidatePromoCodeResult.entries.firstOrNull { it.rawValue == rawValue } ?: INVALID
        }
    }
}
