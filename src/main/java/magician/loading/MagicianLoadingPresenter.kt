/*
 * Drives story generation for MagicianData. accept stores the listener, callers set data and
 * optionally previousBookId, and then onStartGenerating runs the steps in order: timed generation,
 * analytics, cover selection, stamping the result, saving it, and notifying the listener. Each
 * failure becomes a GenerationError message rather than an exception.
 */
package magician.loading

import usecase.SuspendUseCase
import app.analytics.Analytics
import android.os.Bundle
import com.bridano.lorvirio.scenes.loading.LoadingPresenter.GenerationResult
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.sync.models.GenerateStoryResult
import com.bridano.lorvirio.usecases.GenerateCover
import com.bridano.lorvirio.usecases.GenerateStory
import com.bridano.lorvirio.usecases.SaveGeneratedStoryResult
import logging.Logger
import time.Chronometer
import app.domain.ModelResolver
import java.io.File
import java.util.concurrent.TimeUnit

class MagicianLoadingPresenter(
    private val chronometer: Chronometer,
    private val errorLogger: Logger,
    private val modelResolver: ModelResolver,
    private val generateStory: SuspendUseCase<MagicianData, GenerateStory.Result>,
    private val generateStoryContinuation: SuspendUseCase<String, GenerateStory.Result>,
    private val generateCover: SuspendUseCase<GenerateCover.GenerateCoverData, File>,
    private val saveGeneratedStory: SuspendUseCase<GenerateStoryResult, SaveGeneratedStoryResult>,
) : MagicianLoadingContract {

    /**
     * This is set only through accept. If a save succeeds before accept has been called, reading
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var view: MagicianLoadingListener
        private set

    override var previousBookId: String? = null
    /**
     * onStartGenerating checks this with isInitialized, so a missing value gives a "restart app"
     * error instead of a crash.
     */
    override lateinit var data: MagicianData

    /**
     * Builds the cover from the drawables of step1, step2 and step3, in that order.
     */
    private suspend fun generateCoverFile(): File {
        val generateCoverData = GenerateCover.GenerateCoverData(
            imageDrawableId(data.step1),
            imageDrawableId(data.step2),
            imageDrawableId(data.step3)
        )
        return generateCover.execute(generateCoverData)
    }

    private fun logGenerateDuration(duration: Long, result: GenerateStory.Result) {
        val bundle = Bundle()
        // Milliseconds are truncated to whole seconds, so 2999 ms logs 2.
        bundle.putInt("duration_num", TimeUnit.MILLISECONDS.toSeconds(duration).toInt())
        bundle.putString("result", if (result is GenerateStory.Result.Success) "success" else "error")
        Analytics.DEFAULT.logEvent("magician_generate_duration", bundle)
    }

    /**
     * A null row is logged and replaced by a fixed fallback resource id, so cover generation still
     * gets three ids.
     */
    private fun imageDrawableId(row: ThemeRow.ImageThemeRow?): Int {
        return row?.drawableId ?: run {
            errorLogger.log("A ce stade (génération de l'histoire), les 3 drawables sélectionnés ne doivent pas être null.")
            // Fallback drawable resource id
            2131231522
        }
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun accept(view: MagicianLoadingListener) {
        this.view = view
    }

    override suspend fun onStartGenerating(): GenerationResult {
        // This guard returns before the chronometer starts, so no duration is logged for this
        // case.
        if (!::data.isInitialized) return GenerationResult.GenerationError("restart app")

        // Both result branches call chronometer.stop(), so every started timing is closed and
        // logged exactly once.
        chronometer.start()
        // A non-null previousBookId selects continuation from that book; otherwise a fresh story
        // is generated from data.
        return when (val result = previousBookId?.let { generateStoryContinuation.execute(it) } ?: generateStory.execute(data)) {
            is GenerateStory.Result.Success -> {
                logGenerateDuration(chronometer.stop(), result)
                val storyResult = result.storyResult
                // The lookup uses the previousBookId that came back in the generation result,
                // before the next lines overwrite it. A known book reuses its coverUrl, and
                // otherwise a new cover file is generated.
                val book = modelResolver.getBook(storyResult.previousBookId)
                storyResult.coverUri = if (book != null) book.coverUrl else generateCoverFile().path
                storyResult.previousBookId = previousBookId
                storyResult.magicianData = data

                when (val saveResult = saveGeneratedStory.execute(storyResult)) {
                    is SaveGeneratedStoryResult.Success -> {
                        // The listener is notified only when saving succeeds; a save error only
                        // returns a GenerationError.
                        view.onBookSaved(saveResult.bookId)
                        GenerationResult.GenerationSuccess
                    }
                    is SaveGeneratedStoryResult.Error -> GenerationResult.GenerationError("save error: ${saveResult.error}")
                }
            }
            is GenerateStory.Result.Error -> {
                logGenerateDuration(chronometer.stop(), result)
                GenerationResult.GenerationError("generate error: ${result.error}")
            }
        }
    }
}
