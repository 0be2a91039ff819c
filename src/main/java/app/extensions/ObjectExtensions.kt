/*
 * Generic helpers for conditional chaining, null mapping and property writes that report changes.
 */
package app.extensions

import kotlin.reflect.KMutableProperty0

inline fun <E> E.applyIf(
    arg: Boolean,
    block: E.() -> Unit,
): E = apply { if (arg) block() }

inline fun <E> E.alsoIf(
    arg: Boolean,
    block: (E) -> Unit,
): E = also { if (arg) block(it) }

/**
 * A null receiver counts as 0, so null.isLongGreaterThan(-1) is true.
 */
fun Long?.isLongGreaterThan(value: Long) = (this ?: 0L) > value

inline fun <E> E.mapIf(
    arg: Boolean,
    block: (E) -> E,
) = if (arg) block(this) else this

inline fun <E> E.nullIfMatches(predicate: (E) -> Boolean) = if (predicate(this)) null else this

fun <E> E.nullIfTrue(arg: Boolean) = if (arg) null else this

fun <R> KMutableProperty0<R>.setIfChanged(
    value: R,
    onChangeCallback: () -> Unit,
) {
    // Compares with equals; the callback runs only after a differing value has been set.
    if (get() != value) {
        set(value)
        onChangeCallback()
    }
}

fun Boolean.booleanToString(): String = if (this) "true" else "false"
