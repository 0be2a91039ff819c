/*
 * Times a block with System.nanoTime and converts the elapsed nanoseconds to milliseconds by
 * dividing by 1,000,000.0; the first variant also returns the block's result.
 */
package benchmark

inline fun <T> measureWithResult(code: () -> T): Pair<T, Double> {
    val start = System.nanoTime()
    val iterationResult = code.invoke()
    val elapsed = System.nanoTime() - start
    val elapsedMs: Double = elapsed / 1_000_000.0
    return iterationResult to elapsedMs
}

inline fun measureMillis(code: () -> Unit): Double {
    val start = System.nanoTime()
    code.invoke()
    val elapsed = System.nanoTime() - start
    return elapsed / 1_000_000.0
}
