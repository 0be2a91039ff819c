/*
 * Generic one-method conversion contract, contravariant in its input and covariant in its output.
 */
package app.mapper

interface Mapper<in I, out O> {

    fun map(arg: I): O
}
