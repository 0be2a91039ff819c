/*
 * Helpers for conditional adds that report whether the collection changed, index-guarded replace
 * and remove, copy-based removal, blank-line filtering and empty-to-null lists.
 */
package app.extensions

fun <E> MutableCollection<E>.addAllIfCondition(
    shouldAdd: Boolean,
    args: List<E>
): Boolean = this.addAllIf(args) {
    shouldAdd
}

/**
 * The predicate judges the whole list at once, so either every element goes through addAll or none
 * does.
 */
fun <E> MutableCollection<E>.addAllIf(
    args: List<E>,
    predicate: (List<E>) -> Boolean
): Boolean = if (predicate.invoke(args)) this.addAll(args)
else false

/**
 * Returns null for a null arg, else whether the add changed the collection.
 */
fun <E> MutableCollection<E>.addIfNotNull(
    shouldAdd: Boolean,
    arg: E?
): Boolean? = arg?.let {
    this.addAllIfCondition(shouldAdd, listOf(it))
}

fun <E> MutableList<E>.replaceAt(
    index: Int,
    block: (E) -> E
) {
    // Out-of-range indices, and null elements of a nullable list, leave the list unchanged.
    this.getOrNull(index)?.let {
        this[index] = block.invoke(it)
    }
}

fun <E> MutableList<E>.removeAtIfValid(index: Int): Boolean {
    return if (index > -1) {
        removeAt(index)
        true
    } else {
        false
    }
}

/**
 * Copies first, so the receiver stays as it is; only the first equal element is removed.
 */
fun <E> List<E>.withoutElement(element: E): List<E> =
    this.toMutableList().apply { remove(element) }

fun Collection<String>.filterBlankLines(): List<String> =
    this.filterNot {
        it.isBlank() || it == "\n" || it == System.lineSeparator()
    }

/**
 * [a, b, c] gives [a, b]; an empty collection makes take get -1, which throws.
 */
fun <E> Collection<E>.dropLast(): List<E> = this.take(this.size - 1)

fun <E> List<E>.nullIfEmpty(): List<E>? =
    if (this.isEmpty()) null else this
