/*
 * Two directions, backward and forward, declared in that order.
 */
package app.book.model

enum class Direction {
    BACKWARD,
    FORWARD
}
