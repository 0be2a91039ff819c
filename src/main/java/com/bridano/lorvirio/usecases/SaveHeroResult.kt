/*
 * Outcome of saving a hero: the stored hero id, or an error message.
 */
package com.bridano.lorvirio.usecases

sealed class SaveHeroResult {
    data class Success(val heroId: String): SaveHeroResult()
    data class Error(val error: String): SaveHeroResult()
}
