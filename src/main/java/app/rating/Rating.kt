/*
 * Three rating levels declared from worst to best, so their ordinal order follows quality.
 */
package app.rating

enum class Rating {
    BAD, AVERAGE, PERFECT
}
