/*
 * The mirror of NaturalComparator: it swaps the arguments to compareTo, and reversed() gives back
 * NaturalComparator, so reversing twice returns the original singleton.
 */
package collections.ordering

import java.util.Comparator

internal object ReverseComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalComparator
}
