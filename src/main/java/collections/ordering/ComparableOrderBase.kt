/*
 * The root of the ordering class chain, built on b_2 and left open so ComparableOrderMiddle can
 * extend it.
 */
package collections.ordering

import T7.b_2

open class ComparableOrderBase : b_2()
