/*
 * A custom layout that plays a book's narration and background music through the two players held
 * by an AudioService, and keeps its on-screen controls and a system MediaSession in step with
 * them. Clicks go either straight to the players or to the presenter, which calls back through the
 * PlayerViewApi methods such as playFile, playBackgroundMusic and resumePlayback. Narration player
 * events arrive through the inner PlayerListener, and a one-second runnable refreshes progress,
 * texts and session state while the view is attached. bindAudioService has to run before
 * audioService is set; until then every player call is a null-safe no-op. Detaching from the
 * window releases the session, the service and the binding.
 */
package com.bridano.lorvirio.scenes.book.player

import app.analytics.Analytics
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.TypedArray
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.book.model.BookPlayerData
import app.book.model.Direction
import app.book.model.ReadMode
import app.book.model.ReadMode.READ_WITHOUT_AUDIO
import app.book.model.ReadMode.READ_WITH_AUDIO
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.system.player.AudioService
import device.DeviceStatus
import diagnostics.logWithMessage
import app.extensions.disableWithDim
import app.extensions.enableWithFullAlpha
import app.extensions.isLongGreaterThan
import app.extensions.playFile
import app.extensions.playRawResource
import app.extensions.putStringArg
import app.extensions.updateVisibility
import app.format.DateToStringMapper
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import playback.PlayerEvents
import app.player.PlayerPresenter
import app.player.PlayerViewApi
import settings2.SettingsRepository

@SuppressLint("UnsafeOptInUsageError")
class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Player.Listener, PlayerViewApi, KoinComponent {

    companion object {
        /**
         * Skip step for the rewind and forward buttons: 15 s is 15000 ms.
         */
        private val skipDurationMs = TimeUnit.SECONDS.toMillis(15).toInt()
    }

    /**
     * Callbacks to the host screen. onProgress is sent only while the narration plays and
     * auto-scroll is on, with the position as a fraction of the duration.
     */
    interface PlaybackListener {
        fun onPlayStopped()
        fun onForward()
        fun onPause()
        fun onProgress(scaledPosition: Float)
        fun onRewind()
        fun onCompletion()
    }

    /**
     * Injected by Koin; init hands this view to it through accept before any layout work.
     */
    override val presenter: PlayerPresenter by inject()
    private val appContext: Context = get()
    private val errorLogger: Logger by inject()
    private val settingsRepository: SettingsRepository by inject()
    private val deviceInspector: DeviceStatus by inject()

    /**
     * Set on the first STATE_READY and never reset here. Until then updateControls leaves the
     * controls alone and resumePlayback does not start the narration.
     */
    private var prepared: Boolean = false
    internal var loaded: Boolean = false
    /**
     * The PlaybackState constant sent to the MediaSession. updateControls overwrites it with
     * PLAYING or PAUSED on each tick, so the rewinding and fast-forwarding values set by the
     * buttons last only until the next refresh.
     */
    private var playbackState: Int = PlaybackState.STATE_NONE
    private var mediaSession: MediaSession? = null
    internal var audioService: AudioService? = null
    var listener: PlayerView.PlaybackListener? = null

    private var autoPlay: Boolean = false
    private var autoScroll: Boolean = false
    /**
     * Shared by the volume buttons, playBackgroundMusic, applyVolume and the MediaSession
     * callback; while true the background track is not started or set to the saved volume.
     */
    private var muted: Boolean = false
    /**
     * True only inside seekByDirection; progressRunnable skips its refresh and updateControls
     * keeps the play and pause visibility while it is set.
     */
    private var seeking: Boolean = false
    private var buffering: Boolean = false
    /**
     * Set by hideControls and cleared by showControls; switchToAudioMode reads it to keep the play
     * button hidden while controls are still disabled.
     */
    private var loaderVisible: Boolean = false
    /**
     * Makes setupNotification run at most once per view. It runs from STATE_READY in audio mode,
     * or from playBackgroundMusic otherwise.
     */
    private var notificationShown = false
    private var readMode: ReadMode? = null
    private val timeFormat: DateToStringMapper by lazy { DateToStringMapper("mm:ss") }

    /**
     * Every view is nullable because the inflated layout comes from an attribute and may lack any
     * of them, so each use is null-safe.
     */
    private val loader: View?
    private val playButton: LottieAnimationView?
    private val pauseButton: LottieAnimationView?
    private val rewindButton: View?
    private val rewindIcon: View?
    private val forwardButton: View?
    private val forwardIcon: View?
    private val progressBar: ProgressBar?
    private val positionText: TextView?

    private val durationText: TextView?
    private val soundButton: View?
    private val muteButton: View?
    private val bigMuteButton: View?
    private val bigSoundButton: View?

    private val autoScrollButton: View?
    private val manualScrollButton: View?

    private val bigVolumeButtons: List<View>
        get() = listOfNotNull(
            bigSoundButton,
            bigMuteButton
        )

    /**
     * Rebuilt on each access, leaving out views missing from the layout. These are the narration
     * controls that are dimmed, enabled, shown or hidden together; the big volume buttons are kept
     * apart for silent mode.
     */
    private val controlViews: List<View>
        get() = listOfNotNull(
            progressBar,
            positionText,
            durationText,
            autoScrollButton,
            manualScrollButton,
            rewindButton,
            rewindIcon,
            forwardButton,
            forwardIcon,
            playButton,
            pauseButton,
            soundButton,
            muteButton
        )

    /**
     * Refreshes the controls and reposts itself every 1000 ms. It starts in onAttachedToWindow and
     * is removed in releasePlayer; when handler is null it is not reposted.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            if (!seeking) {
                updateControls()
            }
            handler?.postDelayed(this, 1_000)
        }
    }

    /**
     * Used for both bindService and unbindService; serviceBound records whether binding succeeded,
     * so unbinding only follows a successful bind.
     */
    private val serviceConnection: ServiceConnection = PlayerServiceConnection(this)
    private var serviceBound = false

    init {
        presenter.accept(this)

        // Without attributes no layout is inflated, so every findViewById below returns null and
        // the view has no controls.
        attrs?.let {
            val typedArray: TypedArray? = context.obtainStyledAttributes(
                attrs,
                R.styleable.PlayerView,
                0,
                0
            )

            // Falls back to zz_player_view when the PlayerView_layout attribute is not set.
            val resourceId =
                typedArray?.getResourceId(R.styleable.PlayerView_layout, R.layout.zz_player_view)
            LayoutInflater.from(context).inflate(resourceId ?: 0, this, true)

            typedArray?.recycle()
        }

        playButton = findViewById(R.id.play)
        pauseButton = findViewById(R.id.pause)

        rewindButton = findViewById(R.id.rewindButton)
        rewindIcon = findViewById(R.id.rewind)

        forwardButton = findViewById(R.id.forwardButton)
        forwardIcon = findViewById(R.id.forward)

        progressBar = findViewById(R.id.progressBar)
        positionText = findViewById(R.id.position)

        durationText = findViewById(R.id.duration)
        soundButton = findViewById(R.id.sound)
        muteButton = findViewById(R.id.mute)
        bigMuteButton = findViewById(R.id.big_mute)
        bigSoundButton = findViewById(R.id.big_sound)

        autoScrollButton = findViewById(R.id.auto_scroll)
        manualScrollButton = findViewById(R.id.manual_scroll)

        loader = findViewById(R.id.loader)

        pauseButton?.setOnClickListener {
            Analytics.logEvent("player_pause_click")
            pausePlayers()
        }

        playButton?.setOnClickListener {
            Analytics.logEvent("player_play_click")
            playPresenter()
        }

        // Seeks the narration 15 s back when a player exists, but the state change and onRewind
        // happen even without one.
        rewindButton?.setOnClickListener {
            audioService?.exoPlayer?.let { seekByDirection(player = it, Direction.BACKWARD) }
            playbackState = PlaybackState.STATE_REWINDING
            listener?.onRewind()
            Analytics.logEvent("player_backward_click")
        }

        forwardButton?.setOnClickListener {
            audioService?.exoPlayer?.let { seekByDirection(player = it, Direction.FORWARD) }
            playbackState = PlaybackState.STATE_FAST_FORWARDING
            listener?.onForward()
            Analytics.logEvent("player_forward_click")
        }

        // Small sound button mutes both players; the matching mute button below sets the narration
        // back to full volume and the background track to the saved level.
        soundButton?.setOnClickListener {
            Analytics.logEvent("player_sound_click")
            muted = true
            audioService?.exoPlayer?.volume = 0f
            audioService?.secondaryPlayer?.volume = 0f
            muteButton?.visibility = VISIBLE
            it.visibility = GONE
        }

        muteButton?.setOnClickListener {
            Analytics.logEvent("player_mute_click")
            muted = false
            audioService?.exoPlayer?.volume = 1f
            applyVolume()
            soundButton?.visibility = VISIBLE
            it.visibility = GONE
        }

        // The big buttons belong to silent mode and touch only the background player.
        bigSoundButton?.setOnClickListener {
            Analytics.logEvent("player_big_sound_click")
            muted = true
            audioService?.secondaryPlayer?.volume = 0f
            bigMuteButton?.visibility = VISIBLE
            it.visibility = GONE
        }

        bigMuteButton?.setOnClickListener {
            Analytics.logEvent("player_big_mute_click")
            muted = false
            applyVolume()
            bigSoundButton?.visibility = VISIBLE
            it.visibility = GONE
        }

        autoScrollButton?.setOnClickListener {
            Analytics.logEvent("player_auto_scroll_click")
            enableAutoScroll()
        }

        manualScrollButton?.setOnClickListener {
            Analytics.logEvent("player_manual_scroll_click")
            disableAutoScroll()
        }

        // Controls start dimmed and disabled, without the loader, until STATE_READY calls
        // showControls.
        hideControls(withLoader = false)
        updateControls()
    }

    private fun enableAutoScroll() {
        autoScroll = true
        autoScrollButton?.visibility = GONE
        manualScrollButton?.visibility = VISIBLE
    }

    private fun disableAutoScroll() {
        autoScroll = false
        autoScrollButton?.visibility = VISIBLE
        manualScrollButton?.visibility = GONE
    }

    /**
     * Runs only when the narration's duration is above zero. Example: at 10000 ms backward gives
     * -5000, clamped to 0; at 170000 of 180000 forward gives 185000, clamped to 180000. Positions
     * are read from audioService.exoPlayer while the seek goes to the player argument.
     */
    private fun seekByDirection(player: ExoPlayer, direction: Direction) {
        if (audioService?.exoPlayer?.duration.isLongGreaterThan(0)) {
            seeking = true
            val seekPosition = when (direction) {
                Direction.BACKWARD ->
                    audioService?.exoPlayer?.currentPosition?.minus(skipDurationMs)
                Direction.FORWARD ->
                    audioService?.exoPlayer?.currentPosition?.plus(skipDurationMs)
            }

            // Keeps the target position within the track.
            player.seekTo(
                seekPosition?.coerceIn(
                    0L,
                    audioService?.exoPlayer?.duration
                ) ?: 0L
            )
            seeking = false
        }
    }

    /**
     * Sets the background track to the saved volume only when not muted, so a muted track stays at
     * 0.
     */
    internal fun applyVolume() {
        if (!muted) {
            audioService?.secondaryPlayer?.volume = settingsRepository.backgroundMusicVolume
        }
    }

    /**
     * Seeking is offered to the system only in audio mode. The speed of 1.0 and the
     * elapsedRealtime timestamp let the system advance the shown position between updates.
     */
    private fun updatePlaybackState(currentPos: Long) {
        val actions =
            if (readMode === READ_WITH_AUDIO) {
                PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_SEEK_TO or PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE
            } else {
                PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PAUSE
            }

        mediaSession?.setPlaybackState(
            PlaybackState.Builder()
                .setActions(actions.toLong())
                .setState(playbackState, currentPos, 1.0f, SystemClock.elapsedRealtime())
                .build()
        )
    }

    /**
     * The reported state is PLAYING if either player plays and PAUSED otherwise, and the session
     * is updated on every call, even before the first READY.
     */
    internal fun updateControls() {
        playbackState = if (
            (audioService?.exoPlayer != null && audioService!!.exoPlayer.isPlaying)
            || (audioService?.secondaryPlayer != null && audioService!!.secondaryPlayer!!.isPlaying)
        ) {
            PlaybackState.STATE_PLAYING
        } else {
            PlaybackState.STATE_PAUSED
        }
        updatePlaybackState(audioService?.exoPlayer?.currentPosition ?: 0)

        if (prepared) {
            // Both buttons are enabled only when the narration has a positive duration.
            playButton?.isEnabled = audioService?.exoPlayer != null && audioService!!.exoPlayer.duration.isLongGreaterThan(0L)
            pauseButton?.isEnabled = audioService?.exoPlayer != null && audioService!!.exoPlayer.duration.isLongGreaterThan(0L)

            if (!seeking && !buffering) {
                playButton?.visibility =
                    if (audioService?.exoPlayer != null && audioService!!.exoPlayer.isPlaying) GONE else VISIBLE
                pauseButton?.visibility =
                    if (audioService?.exoPlayer != null && audioService!!.exoPlayer.isPlaying) VISIBLE else GONE
            }

            // Bar range and progress are in milliseconds, cast to Int.
            progressBar?.max = (audioService?.exoPlayer?.duration ?: 0L).toInt()
            progressBar?.progress = (audioService?.exoPlayer?.currentPosition ?: 0L).toInt()

            if (audioService?.exoPlayer?.isPlaying == true && autoScroll) {
                // Example: 30000 ms of 120000 ms gives 0.25.
                val scaled =
                    (audioService?.exoPlayer?.currentPosition ?: 0L).toFloat() /
                            (audioService?.exoPlayer?.duration ?: 0L)
                listener?.onProgress(scaledPosition = scaled)
            }

            // Position and duration are formatted as "mm:ss" from a Date built on the millisecond
            // count.
            positionText?.text =
                timeFormat.map(Date(audioService?.exoPlayer?.currentPosition ?: 0))
            durationText?.text =
                timeFormat.map(Date(audioService?.exoPlayer?.duration ?: 0))

            // Pauses the background track once the narration has reached its end.
            if (audioService?.secondaryPlayer?.isPlaying == true) {
                // All three must hold: the background position equals the narration duration, the
                // narration sits at its end, and that duration is over 1 ms.
                if (audioService?.secondaryPlayer?.currentPosition == audioService?.exoPlayer?.duration
                    && audioService?.exoPlayer?.currentPosition == audioService?.exoPlayer?.duration
                    && audioService?.exoPlayer?.duration.isLongGreaterThan(1L)
                ) {
                    audioService?.secondaryPlayer?.pause()
                }
            }
        }
    }

    /**
     * Does nothing on MIUI devices. Otherwise it builds an active session with the book's cover,
     * title and the given player's duration, and passes it to the service for the notification.
     * The caller picks the player, the narration in audio mode or the background track otherwise.
     */
    private fun setupNotification(player: ExoPlayer) {
        if (!deviceInspector.isMiui()) {
            mediaSession = MediaSession(appContext, "LorviRio MediaSession")
            mediaSession!!.setActive(true)
            mediaSession!!.setCallback(MediaSessionCallback())
            val metaBuilder = MediaMetadata.Builder()
            metaBuilder.putBitmap(
                MediaMetadata.METADATA_KEY_ALBUM_ART,
                presenter.bookPlayerData.cover
            )
            metaBuilder.putString(
                MediaMetadata.METADATA_KEY_ARTIST,
                appContext.getString(R.string.app_name)
            )
            metaBuilder.putString(
                MediaMetadata.METADATA_KEY_TITLE,
                presenter.bookPlayerData.title
            )
            metaBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, player.duration)
            mediaSession!!.setMetadata(metaBuilder.build())
            audioService?.setupNotification(
                player = player, context = appContext,
                mediaSession = mediaSession!!
            )
        }
    }

    /**
     * Play button path; the presenter decides what to resume.
     */
    fun playPresenter() {
        presenter.resumePlayback()
    }

    /**
     * Through the presenter, which calls playBackgroundMusic back.
     */
    fun startBackgroundMusic() {
        presenter.playBackgroundMusic()
    }

    /**
     * The book title goes to the service as an extra. BIND_AUTO_CREATE creates the service if it
     * is not running, and the returned flag is kept for releasePlayer.
     */
    fun bindAudioService() {
        val serviceIntent = Intent(appContext, AudioService::class.java)
        serviceIntent.putExtra("com.bridano.lorvirio.service.title", presenter.bookPlayerData.title)
        serviceBound = appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Order: stop the presenter, stop the refresh loop, release and clear the session, release the
     * service, then unbind. audioService itself is not cleared here.
     */
    fun releasePlayer() {
        presenter.stop()
        handler?.removeCallbacks(progressRunnable)
        mediaSession?.release()
        mediaSession?.setActive(false)
        mediaSession = null
        audioService?.release()
        // Unbound once: release runs both from the activity and on detach.
        if (serviceBound) appContext.unbindService(serviceConnection)
        serviceBound = false
    }

    /**
     * True while either the narration or the background track plays.
     */
    fun isPlaying(): Boolean {
        if (audioService?.exoPlayer?.isPlaying == true) return true
        if (audioService?.secondaryPlayer?.isPlaying == true) return true
        return false
    }

    fun loadRecord(record: File, autoPlay: Boolean) {
        presenter.play(record, autoPlay)
    }

    /**
     * Pauses whichever players are playing. The play button animation runs only when the narration
     * was playing.
     */
    fun pausePlayers() {
        if (audioService?.secondaryPlayer?.isPlaying == true) audioService?.secondaryPlayer?.pause()
        if (audioService?.exoPlayer?.isPlaying == true){
            playButton?.playAnimation()
            audioService?.exoPlayer?.pause()
        }
    }

    /**
     * Loads the file on the narration player. autoPlay is stored only if no IOException was
     * thrown, and it is stored even when there is no player.
     */
    override fun playFile(file: File, autoPlay: Boolean) {
        try {
            audioService?.exoPlayer?.let {
                it.playFile(
                    file = file,
                    autoPlay = autoPlay
                )
            }
            this.autoPlay = autoPlay
        } catch (ex: IOException) {
            Analytics.logEvent("player_prepare_error", Bundle().putStringArg("value", ex.toString()))
            errorLogger.logThrowable(ex)
        }
    }

    fun getPlaybackPosition(): Long {
        return audioService?.exoPlayer?.currentPosition ?: 0
    }

    /**
     * Clamps to the track. Example: 200000 with a 180000 ms duration seeks to 180000. Nothing
     * happens until the duration is known and positive.
     */
    fun seekTo(progression: Long) {
        if (audioService?.exoPlayer?.duration.isLongGreaterThan(0L)) {
            audioService?.exoPlayer?.seekTo(
                progression.coerceIn(
                    0L,
                    audioService?.exoPlayer?.duration
                )
            )
        }
    }

    /**
     * Starts the background track unless muted, or unless audio mode plays a book whose music is
     * already included. In any mode other than audio, the first unmuted call also builds the
     * notification on the background player.
     */
    override fun playBackgroundMusic() {
        if (!muted && !(readMode === READ_WITH_AUDIO && presenter.bookPlayerData.musicIncluded)) {
            audioService?.secondaryPlayer?.play()
            applyVolume()
        }

        if (!muted && readMode !== READ_WITH_AUDIO && !notificationShown) {
            notificationShown = true
            audioService?.secondaryPlayer?.let { setupNotification(player = it) }
        }
    }

    /**
     * Reacts to narration player events and keeps the background track and controls in step.
     */
    inner class PlayerListener : Player.Listener {
        override fun onPlaybackStateChanged(state: @Player.State Int) {
            when (state) {
                // BUFFERING only sets the flag; READY clears it.
                Player.STATE_BUFFERING -> buffering = true
                Player.STATE_READY -> {
                    prepared = true
                    buffering = false

                    // In audio mode the notification is built once, on the narration player, when
                    // it first becomes ready.
                    if (readMode === READ_WITH_AUDIO && !notificationShown) {
                        notificationShown = true
                        audioService?.exoPlayer?.let {
                            setupNotification(player = it)
                        }
                    }

                    showControls()

                    // Audio mode with playWhenReady false means the narration is loaded but will
                    // not start, which the host learns through onPlayStopped.
                    if (readMode === READ_WITH_AUDIO && audioService?.exoPlayer?.playWhenReady == false) {
                        listener?.onPlayStopped()
                    }
                }
                // Rewinds to the start and pauses so the next play begins from the top, then tells
                // the host.
                Player.STATE_ENDED -> {
                    audioService?.exoPlayer?.seekTo(0)
                    audioService?.exoPlayer?.pause()
                    listener?.onCompletion()
                }
            }
        }

        /**
         * Logs the error, clears the record in the presenter, and passes the error to
         * PlayerEvents, fetched from Koin at that moment.
         */
        override fun onPlayerError(error: PlaybackException) {
            errorLogger.logThrowable(error)
            presenter.clearRecord()
            get<PlayerEvents>().onPlayerError(error)
        }

        /**
         * The background track follows the narration only when the book has no included music. Any
         * stop, and any start with music included, pauses it and reports onPause.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying && !presenter.bookPlayerData.musicIncluded) {
                audioService?.secondaryPlayer?.play()
            } else {
                audioService?.secondaryPlayer?.pause()
                listener?.onPause()
            }
        }
    }

    /**
     * Enables the controls at full alpha and hides the loader.
     */
    fun showControls() {
        controlViews.forEach { it.enableWithFullAlpha() }
        loader?.updateVisibility(false, false)
        loaderVisible = false
    }

    /**
     * The loader is shown only when withLoader is true, but loaderVisible is set either way.
     */
    fun hideControls(withLoader: Boolean) {
        if (withLoader) {
            loader?.updateVisibility(true, false)
        }

        controlViews.forEach { it.disableWithDim() }
        loaderVisible = true
    }

    /**
     * Loads the raw resource musicResId on the background player, without looping and without
     * starting it. A failing source is logged and swallowed.
     */
    override fun loadBackgroundMusic(musicResId: Int) {
        try {
            audioService?.secondaryPlayer?.let {
                it.playRawResource(
                    resId = musicResId,
                    loop = false
                )
            }
        } catch (ex: IOException) {
            Analytics.logEvent("player_prepare_background_error", Bundle().putStringArg("value", ex.toString()))
            errorLogger.logThrowable(ex)
            ex.logWithMessage("Cannot set player audio source.")
        }
    }

    /**
     * Shows the narration controls and hides the big volume buttons. The visible pairs are then
     * play, sound and manual scroll.
     */
    fun switchToAudioMode() {
        readMode = READ_WITH_AUDIO
        bigVolumeButtons.forEach { it.visibility = GONE }
        controlViews.forEach { it.visibility = VISIBLE }

        if (loaderVisible) {
            playButton?.visibility = GONE
        }

        pauseButton?.visibility = GONE
        muteButton?.visibility = GONE
        autoScrollButton?.visibility = GONE
    }

    /**
     * Hides the narration controls and shows only the big sound button.
     */
    fun switchToSilentMode() {
        readMode = READ_WITHOUT_AUDIO
        controlViews.forEach { it.visibility = GONE }
        bigVolumeButtons.forEach { it.visibility = VISIBLE }
        bigMuteButton?.visibility = GONE
    }

    /**
     * Without included music the background music is started first. A prepared but paused
     * narration is then resumed.
     */
    override fun resumePlayback(musicIncluded: Boolean) {
        // When the narration carries its own music, the separate background track is not started.
        if (!musicIncluded) {
            startBackgroundMusic()
        }

        // The narration resumes only after the first READY and only if it is not already playing.
        if (audioService?.exoPlayer?.isPlaying == false && prepared) {
            pauseButton?.playAnimation()
            audioService?.exoPlayer?.play()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting here starts the one-second refresh loop, since handler exists only while
        // attached.
        handler?.post(progressRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching releases the session, the service and the binding.
        releasePlayer()
    }

    /**
     * Sets the flag and shows the matching button.
     */
    fun setAutoScroll(autoScroll: Boolean) {
        this.autoScroll = autoScroll

        if (autoScroll) enableAutoScroll()
        else disableAutoScroll()
    }

    fun setBookPlayerData(bookPlayerData: BookPlayerData) {
        presenter.bookPlayerData = bookPlayerData
    }

    /**
     * System media controls. The narration is driven only in audio mode; the background track is
     * driven only when not muted, and is started only when the book has no included music.
     */
    private inner class MediaSessionCallback : MediaSession.Callback() {
        override fun onPlay() {
            super.onPlay()
            if (readMode === READ_WITH_AUDIO) {
                audioService?.exoPlayer?.play()
            }
            if (!muted && !presenter.bookPlayerData.musicIncluded) {
                audioService?.secondaryPlayer?.play()
            }
        }

        override fun onPause() {
            super.onPause()
            if (readMode === READ_WITH_AUDIO) {
                audioService?.exoPlayer?.pause()
            }
            if (!muted) {
                audioService?.secondaryPlayer?.pause()
            }
        }

        /**
         * Seeks the narration without the clamping used by seekTo.
         */
        override fun onSeekTo(pos: Long) {
            audioService?.exoPlayer?.seekTo(pos)
        }
    }
}
