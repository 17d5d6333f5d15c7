package com.alvobex.lrcplayer.player

import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionResult
import com.alvobex.lrcplayer.utils.MessageBus
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Media session over the ExoAudioPlayer's player: the system's notification and lock-screen
 * controls. Started by ExoAudioPlayer.play().
 */
@AndroidEntryPoint(MediaSessionService::class)
class PlaybackService : Hilt_PlaybackService() {

    @Inject
    lateinit var audioPlayer: ExoAudioPlayer

    private var mediaSession: MediaSession? = null

    /**
     * Play, pause, stop and the skip buttons go to PlayContext as bus commands (the skips move
     * 15 s), so its state follows; the player does not run them itself. Other commands pass.
     */
    private val callback = object : MediaSession.Callback {
        override fun onPlayerCommandRequest(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            playerCommand: Int,
        ): Int {
            when (playerCommand) {
                // Uses playWhenReady, the same flag pause() checks.
                Player.COMMAND_PLAY_PAUSE ->
                    if (session.player.playWhenReady) MessageBus.publishPauseCommand() else MessageBus.publishPlayCommand()
                Player.COMMAND_STOP -> MessageBus.publishStopCommand()
                Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM, Player.COMMAND_SEEK_FORWARD ->
                    MessageBus.publishNextTrackCommand()
                Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM, Player.COMMAND_SEEK_BACK ->
                    MessageBus.publishPreviousTrackCommand()
                else -> return SessionResult.RESULT_SUCCESS
            }
            // A non-success result keeps the session from running the command itself, so only
            // PlayContext acts on it.
            return SessionResult.RESULT_INFO_SKIPPED
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The session wraps the shared player, with the callback set before build.
        val session = MediaSession.Builder(this, audioPlayer.player).setCallback(callback).build()
        mediaSession = session
        addSession(session)
    }

    /**
     * Every controller gets the same session. It is null after onDestroy.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // The player belongs to the app-wide ExoAudioPlayer and stays; only the session goes.
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }
}
