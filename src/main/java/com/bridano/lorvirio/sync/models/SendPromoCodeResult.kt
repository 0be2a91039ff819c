/*
 * Promo code send outcomes keyed by integer raw value.
 */
package com.bridano.lorvirio.sync.models

enum class SendPromoCodeResult(val rawValue: Int) {
    ERROR(0),
    SUCCESS(1),
    ALREADY_SENT_ONCE(2);

    companion object {
        fun fromIndex(rawValue: Int): SendPromoCodeResult {
            // Unmatched values, such as 5, fall back to ERROR.
            return SendPromoCodeResult.entries.firstOrNull { it.rawValue == rawValue } ?: ERROR
        }
    }
}
