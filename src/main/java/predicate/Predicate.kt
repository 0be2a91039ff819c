package predicate

/** The app's generic predicate: a yes or no about one argument. */
fun interface Predicate<in T> {
    fun apply(arg: T): Boolean
}
