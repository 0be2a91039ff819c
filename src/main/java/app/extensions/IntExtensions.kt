package app.extensions

// Random value within from..until (both inclusive), or 0 if the range is empty
internal fun randomInRange(
    from: Int,
    until: Int,
): Int = (from..until).randomOrNull() ?: 0

@Throws(Exception::class)
internal fun Int?.throwIfApiError() {
    this?.let {
        // Only code 1 throws; null and every other code pass.
        if (it == 1) throw Exception("Api error")
    }
}

internal fun Int.nullIfZero(): Int? = nullIfMatches { it == 0 }
