/*
 * Gathers the app's coroutine dispatchers in one object. Its many names all resolve to
 * Dispatchers.Main, IO or Default, and DispatcherProvider is another name for this object.
 */
package dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers the app runs on. */
object AppDispatchers {
    val main: CoroutineDispatcher get() = Dispatchers.Main
    val ui: CoroutineDispatcher get() = Dispatchers.Main
    /**
     * Returns the object itself.
     */
    val DEFAULT: AppDispatchers get() = this

    fun main(): CoroutineDispatcher = Dispatchers.Main
    fun io(): CoroutineDispatcher = Dispatchers.IO
    fun default(): CoroutineDispatcher = Dispatchers.Default
    fun background(): CoroutineDispatcher = Dispatchers.Default
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Default
}

typealias DispatcherProvider = AppDispatchers
