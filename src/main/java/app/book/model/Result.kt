/*
 * Sealed outcome: a file with duration, a nullable error message, or payment required.
 */
package app.book.model

import java.io.File

sealed class Result(private val success: Boolean) {
    data class Success(val file: File, val duration: Int) : Result(true)
    data class Error(val message: String?) : Result(false)
    data object PaymentRequired : Result(false)
}
