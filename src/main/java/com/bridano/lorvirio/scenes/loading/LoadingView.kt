/*
 * Screen operations the presenter drives; awaitGenerationResult suspends until generation finishes
 * and its result decides any retry.
 */
package com.bridano.lorvirio.scenes.loading

interface LoadingView {
    fun setLoading(value: Boolean)
    fun startBubbles(withPremiumBubbles: Boolean)
    fun showScore(score: String, playAnimation: Boolean)
    fun showConnectionError(noConnectionError: Boolean)
    suspend fun awaitGenerationResult(): LoadingPresenter.GenerationResult
}
