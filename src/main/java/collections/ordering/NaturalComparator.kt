/*
 * A singleton comparator that defers to each element's own compareTo, and whose reversed() returns
 * the ReverseComparator singleton instead of building a wrapper.
 */
package collections.ordering

import java.util.Comparator

internal object NaturalComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)
    override fun reversed(): Comparator<Comparable<Any>> = ReverseComparator
}
