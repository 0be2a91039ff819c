/*
 * The concrete, final end of the class chain; it adds no members to ComparableOrderMiddle.
 */
package collections.ordering

class ComparableOrder : ComparableOrderMiddle()
