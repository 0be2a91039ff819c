/*
 * Presents a quiz score. The host sets the quiz number and id and attaches a view through accept,
 * then start fetches the Rating in a new coroutine, logs it and shows it. The click handlers log
 * an analytics event and then hand navigation to the view. accept and setQuizId must run before
 * start, because view and quizId are lateinit and throw if read before they are set.
 */
package quiz.score

import android.os.Bundle
import app.analytics.Analytics
import app.extensions.putIntArg
import app.rating.Rating
import usecase.SuspendUseCase
import com.bridano.lorvirio.usecases.GetQuizScore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class QuizScorePresenterImpl(
    private val getQuizScore: SuspendUseCase<GetQuizScore.Arg, Rating>,
    private val dispatcher: CoroutineDispatcher
) : QuizScorePresenter {

    private lateinit var quizId: String
    private var quizNumber: Int = 0
    private var job: Job = Job()
    private lateinit var view: QuizScoreView

    override fun onReplayClick() {
        Analytics.logEvent("quiz_score_replay_click")
        view.replayQuiz()
    }

    override fun setQuizNumber(number: Int) {
        quizNumber = number
    }

    override fun accept(view: QuizScoreView) {
        this.view = view
    }

    override fun setQuizId(id: String) {
        quizId = id
    }

    override fun start() {
        // Each start creates a new Job, so the scope built from it does not depend on earlier
        // starts.
        job = Job()
        val scope = CoroutineScope(dispatcher + job)

        scope.launch {
            val score = getQuizScore(GetQuizScore.Arg(quizNumber, quizId))

            // Scores are reported 1-based
            val params = Bundle().apply {
                // For example, a Rating with ordinal 2 is logged as 3.
                putIntArg("value_num", score.ordinal + 1)
            }
            Analytics.logEvent("quiz_score_display", params)

            view.showScore(score)
        }
    }

    override fun onHomeClick() {
        Analytics.logEvent("quiz_score_home_click")
        view.goHome()
    }
}
