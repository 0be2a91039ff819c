/*
 * Declares typed callbacks whose listeners receive untyped results or errors, each with its
 * source.
 */
package app.ui.base

interface Callback<I, O> {
  interface Listener {
    fun onResult(source: Callback<*, *>, arg: Any?)

    fun onError(source: Callback<*, *>, throwable: Throwable)
  }
}
