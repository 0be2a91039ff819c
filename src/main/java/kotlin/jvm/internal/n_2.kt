/*
 * A function type that also reports how many parameters it takes.
 */
package kotlin.jvm.internal

interface n_2<out R> : Function<R> {
    val arity: Int
}
