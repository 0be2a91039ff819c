/*
 * Presenter contract for the quiz score screen and its button clicks.
 */
package quiz.score

import app.ui.base.Sink

interface QuizScorePresenter : Sink<QuizScoreView> {
    fun onReplayClick()
    fun setQuizNumber(number: Int)
    fun setQuizId(id: String)
    fun start()
    fun onHomeClick()
}
