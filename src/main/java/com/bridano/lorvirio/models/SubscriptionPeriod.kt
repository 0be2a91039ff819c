/*
 * Lists subscription billing periods, with NONE as a distinct value.
 */
package com.bridano.lorvirio.models

enum class SubscriptionPeriod {
    NONE,
    MONTHLY,
    SEMESTER,
    YEARLY
}
