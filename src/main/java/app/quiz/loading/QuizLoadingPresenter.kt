/*
 * Contract for a presenter that takes its view and a book id, and generates a quiz.
 */
package app.quiz.loading

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.loading.LoadingPresenter

interface QuizLoadingPresenter : Sink<QuizLoadingView> {
    var bookId: String
    fun start()
    fun stop()
    suspend fun onStartGenerating(): LoadingPresenter.GenerationResult
}
