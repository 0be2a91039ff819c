/*
 * Null-tolerant Int comparisons in which a null receiver always yields false.
 */
package app.extensions

fun Int?.isAtLeast(arg: Int) = this != null && this >= arg

fun Int?.isGreaterThan(arg: Int) = this != null && this > arg
