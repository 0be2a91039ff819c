/*
 * Callbacks the score presenter uses to show a Rating or navigate.
 */
package quiz.score

import app.rating.Rating

interface QuizScoreView {
    fun showScore(score: Rating)
    fun goHome()
    fun replayQuiz()
}
