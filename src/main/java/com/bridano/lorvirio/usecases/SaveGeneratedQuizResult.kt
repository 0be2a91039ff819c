/*
 * Outcome of saving a generated quiz: success, or an error message.
 */
package com.bridano.lorvirio.usecases

sealed class SaveGeneratedQuizResult {
  data object Success : SaveGeneratedQuizResult()

  /**
   * Quiz was not saved
   */
  data class Error(val error: String) : SaveGeneratedQuizResult()
}
