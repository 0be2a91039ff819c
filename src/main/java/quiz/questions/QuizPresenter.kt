/*
 * Runs a quiz: it loads a quiz model by id on a coroutine, then feeds the view one question at a
 * time and finally the count of correct answers. The view, book id and quiz id are lateinit and
 * must be set before start. Afterwards the view calls onAnswerChecked to score an answer and
 * onNextQuestion to advance.
 */
package quiz.questions

import usecase.SuspendUseCase
import app.analytics.Analytics
import app.extensions.putIntArg
import app.mapper.Mapper
import android.os.Bundle
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.QuizAnswer
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import selvibex.QuizModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class QuizPresenter(
    private val bookIdMapper: Mapper<String, MagicianData?>,
    private val quizModelProvider: SuspendUseCase<String, QuizModel?>,
    private val dispatcher: CoroutineDispatcher
) : QuizPresenterContract {

    private lateinit var view: QuizView
    private lateinit var bookId: String
    private lateinit var quizId: String
    private lateinit var quizModel: QuizModel

    /**
     * start replaces this, so each load runs in a scope built from a new job and the dispatcher.
     */
    private var job: Job = Job()

    /**
     * Zero-based; the same value is logged to analytics.
     */
    private var questionIndex = 0
    private var correctCount = 0

    // region Private methods

    private fun showCurrentQuestion() {
        // An index past the end finishes the quiz. With three questions, the third onNextQuestion
        // sets the index to 3, getOrNull returns null and the score is shown.
        quizModel.questions.getOrNull(questionIndex)?.let { question ->
            Analytics.DEFAULT.logEvent("quiz_question_display", Bundle().putIntArg("value_num", questionIndex))
            view.showQuestionText(question.text)
            view.showAnswers(question.answers)
        } ?: run {
            view.showValidAnswersCount(correctCount)
        }
    }

    private fun loadThemeImages() {
        // No theme images are shown if the mapper returns null for this book.
        bookIdMapper.map(bookId)?.let { magicianData ->
            view.showThemeImages(
                heroDrawableId = magicianData.step1.drawableIdOrDefault(),
                locationDrawableId = magicianData.step2.drawableIdOrDefault(),
                objectDrawableId = magicianData.step3.drawableIdOrDefault()
            )
        }
    }

    private fun ThemeRow.ImageThemeRow?.drawableIdOrDefault(): Int {
        // Falls back to R.drawable.dog when the row or its drawable id is null.
        return this?.drawableId ?: R.drawable.dog
    }

    // endregion

    // region QuizPresenterContract methods

    override fun accept(view: QuizView) {
        this.view = view
    }

    override fun onAnswerChecked(answer: QuizAnswer) {
        if (answer.isValid) {
            ++correctCount
        }
        // Scoring does not advance; the view must call onNextQuestion.
        view.showAnswerValidity(answer.isValid)
    }

    override fun onNextQuestion() {
        ++questionIndex
        showCurrentQuestion()
    }

    override fun setBookId(id: String) {
        bookId = id
    }

    override fun setQuizId(id: String) {
        quizId = id
    }

    override fun start() {
        job = Job()
        questionIndex = 0
        correctCount = 0
        CoroutineScope(dispatcher + job).launch {
            // A null model throws IllegalStateException inside the coroutine, before anything is
            // shown.
            quizModel = checkNotNull(quizModelProvider.get(quizId)) { "quizModel should not be null" }
            view.setMaxQuestions(quizModel.questions.size)
            loadThemeImages()
            showCurrentQuestion()
        }
    }

    // endregion
}
