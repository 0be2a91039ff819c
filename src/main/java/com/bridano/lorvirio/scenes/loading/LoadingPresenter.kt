/*
 * Drives a loading screen: start creates a job, prepares a sound player and launches a coroutine
 * that checks the network, waits on the view for a generation result and retries failed
 * generations up to twice. accept must attach the view before start. stop cancels the job, ending
 * pending coroutines, and releases the player. increaseScore counts calls, saves a new best score
 * and sends formatted text to the view.
 */
package com.bridano.lorvirio.scenes.loading

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.media3.exoplayer.ExoPlayer
import app.analytics.Analytics
import app.extensions.playRawResource
import app.extensions.putStringArg
import app.extensions.restart
import app.loading.LoadingContract
import usecase.SuspendUseCase
import settings2.SettingsRepository
import com.bridano.lorvirio.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import timber.log.Timber
import java.io.IOException

class LoadingPresenter(
    private val context: Context,
    private val resources: Resources,
    private val errorLogger: Logger,
    private val settingsRepository: SettingsRepository,
    private val testNetworkStatus: SuspendUseCase<Nothing?, Boolean>,
    private val dispatcher: CoroutineDispatcher,
) : LoadingContract {

    /**
     * Outcome the view reports once generation ends; only GenerationError, whose message is
     * logged, leads to a retry.
     */
    sealed class GenerationResult{
        data object GenerationSuccess : GenerationResult()
        data class GenerationError(val error: String) : GenerationResult()
    }

    lateinit var view: LoadingView
    private lateinit var job: Job
    private var loading_count = 0
    private var player: ExoPlayer? = null
    /**
     * Best score read once at construction, so the record shown by increaseScore stays fixed even
     * after a new best is saved.
     */
    private var threshold: Int = settingsRepository.magicianBestScore
    private var retry_count = 0

    private fun generate() {

        // Tied to job, so stop also cancels coroutines launched by retries.
        val scope = CoroutineScope(dispatcher + job)

        scope.launch {

            view.setLoading(true)

            view.startBubbles(settingsRepository.isPremium)

            val networkOk = SuspendUseCase.checkStatus(testNetworkStatus)
            // A network failure ends this attempt without counting as a retry.
            if (!networkOk) {
                view.showConnectionError(true)
                view.setLoading(false)
                Analytics.DEFAULT.logEvent("magician_connectivity_error_display")
                return@launch
            }

            val result = view.awaitGenerationResult()
            if (result is GenerationResult.GenerationError) {
                // Retrying calls generate again, which launches a new coroutine in a fresh scope
                // on the same job.
                retryOnError(result.error) { generate() }
            }
        }
    }

    private fun prepareSound() {
        try {
            player = ExoPlayer.Builder(context).build()
            // Set the media item to be played.
            player?.playRawResource(R.raw.animazione_disegno_opt, autoPlay = false)
            player?.volume = 0.4f
        } catch (error: IOException) {
            Analytics.DEFAULT.logEvent("magician_loading_sound_prepare_error",
                Bundle().putStringArg("value", error.toString()))
            errorLogger.logThrowable(error)
            Timber.d(error, "Cannot set player audio source.")
        }
    }

    private suspend fun retryOnError(error: String, block: suspend () -> Unit) {
        errorLogger.log("$error (retryCount: $retry_count)")
        // Allows two retries: errors one and two rerun the block, raising retry_count to 2; the
        // third shows the error with noConnectionError false.
        if (retry_count < 2) {
            retry_count += 1
            block()
        } else {
            view.showConnectionError(false)
            view.setLoading(false)
        }
    }

    override fun accept(value: LoadingView) {
        view = value
    }

    override fun increaseScore() {
        loading_count++
        val loadingText = resources.getQuantityString(
            R.plurals.magician_loading_text, loading_count, loading_count)
        // With no record yet the second line is empty.
        val scoreText = if (threshold == 0) "" else resources.getQuantityString(
            R.plurals.magician_current_record_text, threshold, threshold)
        if (loading_count > threshold) {
            settingsRepository.magicianBestScore = loading_count
        }
        // play the animation at every multiple of 100
        val shouldPlayAnimation = !(loading_count % 100 != 0 || loading_count == 0)
        view.showScore("$loadingText\n$scoreText", shouldPlayAnimation)
    }

    override fun start() {
        job = Job()
        prepareSound()
        generate()
    }

    override fun stop() {
        view.setLoading(false)
        player?.stop()
        player?.release()
        player = null
        job.cancel()
    }

    override fun restartSound() {
        // No effect once stop has nulled the player.
        player?.restart()
    }
}
