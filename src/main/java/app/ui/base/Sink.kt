package app.ui.base

import app.extensions.nullIfEmpty

/** Receives values of type [V]. */
interface Sink<V> {
  fun accept(value: V)

  companion object {
    /** Calls [onNotEmpty] with [value] when it is not empty, else [onEmpty]; returns [value]. */
    inline fun <E> Sink<*>.letOrElse(
      value: List<E>,
      onNotEmpty: (List<E>) -> Unit,
      noinline onEmpty: (() -> Unit)?,
    ): List<E> {
      // An empty list takes the onEmpty branch; a null onEmpty makes that branch do nothing.
      value.nullIfEmpty()
        ?.let(onNotEmpty)
        ?: onEmpty?.invoke()
      return value
    }
  }
}
