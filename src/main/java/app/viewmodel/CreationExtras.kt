package app.viewmodel

/**
 * Extension of [ViewModelProvider.Factory.create] leveraging the use of a call site initialized generic type safe map for
 * ViewModel creation via [Initializer]
 */
abstract class CreationExtras {
    abstract operator fun <T : Any> get(key: Key<T>): T?

    internal val entries: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Interface to represent a type as a key of the extras map. A key may be, but is not limited to,
     * the class of the ViewModel.
     */
    interface Key<T>

    /**
     * An empty implementation of [CreationExtras]. [get] always returns `null`
     */
    object EmptyExtras : CreationExtras() {
        override fun <T : Any> get(key: Key<T>): T? {
            return null
        }
    }
}
