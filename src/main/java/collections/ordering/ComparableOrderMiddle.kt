/*
 * An open middle link between ComparableOrderBase and ComparableOrder that adds no members of its
 * own.
 */
package collections.ordering

open class ComparableOrderMiddle : ComparableOrderBase()
