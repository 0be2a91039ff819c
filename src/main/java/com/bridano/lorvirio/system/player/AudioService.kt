/*
 * Bound service that owns playback: a main ExoPlayer, a second one when background music volume is
 * nonzero, and the media notification that promotes the service to the foreground. A client binds
 * with a title extra and gets the service through AudioServiceBinder. It then calls initPlayers
 * before setupNotification, since the notification needs a built player. release stops and frees
 * both players, removes the notification and stops the service, while onDestroy frees whatever was
 * set up.
 */
package com.bridano.lorvirio.system.player

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.session.MediaSession
import android.os.Binder
import android.os.IBinder
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerNotificationManager
import com.bridano.lorvirio.R
import com.bridano.lorvirio.providers.PackageNameProvider
import com.bridano.lorvirio.providers.VersionCodeProvider
import com.bridano.lorvirio.scenes.book.BookActivity
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings2.SettingsRepository

internal class AudioService : Service(), KoinComponent {

    private val context = get<Context>()
    private val errorLogger = get<Logger>()
    private val settings = get<SettingsRepository>()
    private val notificationIdSource = get<VersionCodeProvider>()
    private val channelIdSource = get<PackageNameProvider>()

    lateinit var exoPlayer: ExoPlayer
        private set
    /**
     * Null when background music volume was exactly zero at initPlayers, so callers must check it.
     */
    var secondaryPlayer: ExoPlayer? = null
        private set
    private lateinit var playerNotificationManager: PlayerNotificationManager
    private lateinit var title: String
    private val binder = AudioServiceBinder()

    inner class AudioServiceBinder : Binder() {
        val service: AudioService get() = this@AudioService
    }

    /**
     * Only logs errors. It is attached to the secondary player, while the main player gets the
     * caller's listener.
     */
    private inner class PlayerListener : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            errorLogger.logThrowable(error)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A client may leave before setupNotification or initPlayers has run.
        if (::playerNotificationManager.isInitialized)
            playerNotificationManager.setPlayer(null)
        if (::exoPlayer.isInitialized)
            exoPlayer.release()
        secondaryPlayer?.release()
    }

    override fun onBind(intent: Intent?): IBinder {
        // Binding without the title extra makes checkNotNull throw, so the notification text is
        // set before any client reaches the service.
        title = checkNotNull(intent?.getStringExtra("com.bridano.lorvirio.service.title"))
        return binder
    }

    private inner class NotificationProvider : PlayerNotificationManager.MediaDescriptionAdapter {
        /**
         * Tapping the notification opens BookActivity built from an empty string. FLAG_IMMUTABLE
         * is required for PendingIntents on Android 12 and later.
         */
        override fun createCurrentContentIntent(player: Player): PendingIntent {
            return PendingIntent.getActivity(
                    context,
                    0,
                    BookActivity.FACTORY.createIntent(""),
                    PendingIntent.FLAG_IMMUTABLE
            )
        }

        override fun getCurrentContentTitle(player: Player): String = context.getString(R.string.app_name)
        override fun getCurrentContentText(player: Player): String = title
        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Nothing? = null
    }

    private fun createPlayer(context: Context, listener: Player.Listener): ExoPlayer {
        // Prefers extension decoders over platform ones and falls back to another decoder if one
        // fails to initialize. Players start paused.
        return ExoPlayer.Builder(
                context,
                DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER).setEnableDecoderFallback(true)
        )
                .setTrackSelector(DefaultTrackSelector(context))
                .build().apply {
                    setTrackSelectionParameters(DefaultTrackSelector.Parameters.Builder(context).build())
                    addListener(listener)
                    setPlayWhenReady(false)
                }
    }

    fun initPlayers(context: Context, listener: Player.Listener) {
        exoPlayer = createPlayer(context, listener).apply { setVolume(1.0f) }
        // The float comparison is exact: any nonzero volume, even 0.01f, creates the second
        // player, and only 0.0f skips it.
        secondaryPlayer = if (settings.backgroundMusicVolume != 0.0f)
            createPlayer(context, PlayerListener())
        else
            null
    }

    fun setupNotification(player: ExoPlayer, context: Context, mediaSession: MediaSession) {
        // The notification id comes from the version code and the channel id from the package
        // name.
        val manager = PlayerNotificationManager.Builder(context, notificationIdSource.get(), channelIdSource.get()).apply {
            setMediaDescriptionAdapter(NotificationProvider())
            setNotificationListener(object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                    try {
                        // An ongoing notification, posted while playing, makes this a foreground
                        // service. Otherwise the notification is detached and stays up but can be
                        // dismissed. Failures, such as a refused foreground start, are logged
                        // instead of crashing.
                        if (ongoing)
                            startForeground(notificationId, notification)
                        else
                            stopForeground(STOP_FOREGROUND_DETACH)
                    } catch (e: Exception) {
                        errorLogger.logThrowable(e)
                    }
                }
            })
        }.build()
        // Stored before setPlayer so that release and onDestroy can detach it.
        playerNotificationManager = manager
        manager.setPlayer(player)
        // icon visible in the status bar
        manager.setSmallIcon(R.mipmap.ic_launcher_round)
        manager.setMediaSessionToken(mediaSession.getSessionToken())
    }

    fun release() {
        // Precondition: initPlayers must have run, or reading exoPlayer throws
        // UninitializedPropertyAccessException.
        exoPlayer.let {
            it.stop()
            it.release()
        }
        secondaryPlayer?.let {
            it.stop()
            it.release()
        }
        if (::playerNotificationManager.isInitialized)
            playerNotificationManager.setPlayer(null)
        // Removes the notification. stopSelf ends the started state, and onDestroy runs only once
        // no client is still bound.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }
}
