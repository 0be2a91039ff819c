/*
 * Walks an array by index. Past the end, next throws NoSuchElementException and steps index back,
 * so hasNext stays false.
 */
package kotlin.jvm.internal

private class a_2<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: java.lang.ArrayIndexOutOfBoundsException) {
            index--
            throw java.util.NoSuchElementException(e.message)
        }
    }
}
