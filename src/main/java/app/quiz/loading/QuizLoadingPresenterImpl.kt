/*
 * Presenter that generates a quiz for the current book, times and logs the generation, then saves
 * the quiz and starts it on the view. bookId must be set and the view must be given through accept
 * before start or onStartGenerating, because both are lateinit and are read without checks. start
 * shows the book's magician data. onStartGenerating runs generate, then the localization lookup,
 * then save, and returns an error result labelled by the stage that failed.
 */
package app.quiz.loading

import android.os.Bundle
import app.analytics.Analytics
import app.mapper.Mapper
import time.Chronometer
import usecase.SuspendUseCase
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.scenes.loading.LoadingPresenter
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.usecases.QuizResult
import com.bridano.lorvirio.usecases.SaveGeneratedQuizData
import com.bridano.lorvirio.usecases.SaveGeneratedQuizResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import java.util.concurrent.TimeUnit

class QuizLoadingPresenterImpl(
    private val chronometer: Chronometer,
    private val bookIdToMagicianDataMapper: Mapper<String, MagicianData?>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val generateQuiz: SuspendUseCase<String, QuizResult>,
    private val saveGeneratedQuiz: SuspendUseCase<SaveGeneratedQuizData, SaveGeneratedQuizResult>,
    private val dispatcher: CoroutineDispatcher
) : QuizLoadingPresenter {

    /**
     * Recreated on each start, so a job cancelled by stop is not reused.
     */
    private var job = Job()
    override lateinit var bookId: String
    lateinit var view: QuizLoadingView

    override fun accept(value: QuizLoadingView) {
        view = value
    }

    private fun loadMagicianData() {
        // If the mapper finds no data for the book, the view is left unchanged.
        bookIdToMagicianDataMapper.map(bookId)?.let(view::showMagicianData)
    }

    private fun trackGenerationDuration(duration: Long, result: QuizResult) {
        val extras = Bundle().apply {
            // Truncated to whole seconds: 2500 ms is logged as 2.
            val durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration).toInt()
            putInt("duration_num", durationInSeconds)
            // Any result other than Success is reported as error.
            putString("result", if (result is QuizResult.Success) "success" else "error")
        }
        Analytics.DEFAULT.logEvent("quiz_generate_duration", extras)
    }

    override suspend fun onStartGenerating(): LoadingPresenter.GenerationResult {
        chronometer.start()
        val generateQuizResult = generateQuiz(bookId)
        // stop's return is treated as milliseconds and covers only the generate call.
        trackGenerationDuration(chronometer.stop(), generateQuizResult)

        return when (generateQuizResult) {
            is QuizResult.Success -> {
                // A successful generation with no localization for the book throws instead of
                // returning an error result.
                val localization = getBookLocalization(bookId)
                    ?: throw IllegalStateException("missing bookLocalization")
                // The save combines the generated quiz id and data with the localization's id.
                when (val saveQuizResult = saveGeneratedQuiz(
                    SaveGeneratedQuizData(
                        generateQuizResult.quizId,
                        generateQuizResult.quizData,
                        localization.id
                    )
                )) {
                    is SaveGeneratedQuizResult.Success -> {
                        // The quiz is started only once the save succeeded.
                        view.startQuiz(generateQuizResult.quizId)
                        LoadingPresenter.GenerationResult.GenerationSuccess
                    }

                    is SaveGeneratedQuizResult.Error ->
                        LoadingPresenter.GenerationResult.GenerationError("save error: ${saveQuizResult.error}")
                }
            }
            is QuizResult.Error ->
                LoadingPresenter.GenerationResult.GenerationError("generate error: ${generateQuizResult.error}")
        }
    }

    override fun start() {
        job = Job()
        loadMagicianData()
    }

    override fun stop() {
        job.cancel()
    }
}
