/*
 * Outcome of saving a generated story: the saved book id, or an error message.
 */
package com.bridano.lorvirio.usecases

sealed class SaveGeneratedStoryResult {
    data class Success(val bookId: String): SaveGeneratedStoryResult()
    data class Error(val error: String): SaveGeneratedStoryResult()
}
