package com.alvobex.lrcplayer.player

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import com.alvobex.lrcplayer.context.AudioPlayer
import com.alvobex.lrcplayer.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * AudioPlayer over one media3 ExoPlayer, built on the main looper, so every call must come from
 * the main thread (PlayContext runs on Dispatchers.Main). PlaybackService's media session holds
 * the same [player].
 */
@Singleton
class ExoAudioPlayer @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val pitchProcessor: PitchProcessor,
) : AudioPlayer {
    companion object {
        private const val TAG = "ExoAudioPlayer"
        private const val FADE_MS = 500L
        private const val FADE_STEPS = 10
    }

    /**
     * Built on the main looper, the same one as the fade handler, so fades, commands and the media
     * session share one thread.
     */
    val player: ExoPlayer = ExoPlayer.Builder(appContext)
        .setLooper(Looper.getMainLooper())
        .build()

    private val _durationFlow = MutableStateFlow(0L)
    override val durationFlow: StateFlow<Long> = _durationFlow.asStateFlow()

    /**
     * Posts fade steps on the player's thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Volume asked for by the caller; fades ramp the player's volume down from it and restore it.
    private var volume = 1f
    /**
     * Non-null only while a fade runs. setVolume then stores the volume without applying it.
     */
    private var fade: Runnable? = null
    /**
     * Set only by stopWithFadeOut. cancelFade runs it and clears it, so a cut-short fade still
     * reports completion.
     */
    private var fadeCompletion: (() -> Unit)? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) = publishDuration()
            override fun onPlaybackStateChanged(playbackState: Int) = publishDuration()
        })
    }

    private fun publishDuration() {
        val d = player.duration
        // TIME_UNSET, which comes before the media is known, is skipped. The flow keeps the last
        // known duration, or 0 at start.
        if (d != C.TIME_UNSET) _durationFlow.value = d
    }

    override fun loadFile(uri: Uri, hasClick: Boolean) {
        // Restores the volume and runs any pending stop completion before the new media replaces
        // the old.
        cancelFade()
        // The click track is not mixed in: it needs four output channels (see supportsMultiChannelOutput).
        Logger.i(TAG, "loadFile: $uri hasClick=$hasClick")
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }

    override fun play() {
        cancelFade()
        // After stop() the media is released and has to be prepared again.
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
        // The media session gives the system notification and lock-screen controls.
        runCatching { appContext.startService(Intent(appContext, PlaybackService::class.java)) }
            .onFailure { Logger.w(TAG, "start PlaybackService failed: ${it.message}") }
    }

    override fun pause(useFadeout: Boolean) {
        cancelFade()
        // A player that is already paused gets no fade, since there is nothing to fade.
        if (useFadeout && player.playWhenReady) {
            fadeOut { player.pause() }
        } else {
            player.pause()
        }
    }

    override fun stop() {
        cancelFade()
        player.stop()
        // Back to the start, so a stopped song reads position 0 and plays again from there.
        player.seekTo(0L)
    }

    override fun stopWithFadeOut(completion: () -> Unit) {
        cancelFade()
        if (!player.playWhenReady) {
            // When nothing is playing, it stops at once and still calls completion.
            stop()
            completion()
            return
        }
        // Kept so that a command cutting the fade short still runs it (see cancelFade).
        fadeCompletion = completion
        fadeOut {
            fadeCompletion = null
            stop()
            completion()
        }
    }

    override fun seek(timeMs: Long) {
        player.seekTo(timeMs)
    }

    // An ended song reads its full duration, so the caller's end check fires.
    override fun currentTimeMs(): Long =
        if (player.playbackState == Player.STATE_ENDED) durationMs() else player.currentPosition

    /**
     * Reads 0 until the duration is known.
     */
    override fun durationMs(): Long = player.duration.let { if (it == C.TIME_UNSET) 0L else it }

    override fun setVolume(volume: Float) {
        this.volume = volume
        // During a fade the new volume scales the remaining steps and is restored when the fade
        // ends.
        if (fade == null) player.volume = volume
    }

    override fun setPlaybackRate(rate: Float) {
        // Keeps the current pitch factor and changes only the speed.
        player.playbackParameters = PlaybackParameters(rate, player.playbackParameters.pitch)
    }

    /**
     * The shift is applied by the player's pitch parameter (100 cents a semitone, 1200 an
     * octave); the pitch processor is told the semitones.
     */
    override fun setPitch(pitchCents: Float) {
        // Rounded to the nearest semitone: 120 cents gives 1, 250 gives 3, -40 gives 0 and resets
        // the processor.
        val semitones = (pitchCents / 100f).roundToInt()
        if (semitones == 0) pitchProcessor.reset() else pitchProcessor.process(semitones)
        // 1200 cents gives a factor of 2.0, -1200 gives 0.5, and 0 gives 1.0.
        val factor = 2.0.pow(pitchCents / 1200.0).toFloat()
        player.playbackParameters = PlaybackParameters(player.playbackParameters.speed, factor)
    }

    /** True when an output device offers four or more channels. */
    override fun supportsMultiChannelOutput(): Boolean {
        val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // True if any output device lists any channel count of 4 or more.
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .any { device -> device.channelCounts.any { it >= 4 } }
    }

    /** Ramps the player's volume to 0 over FADE_MS, then runs done and restores the volume. */
    private fun fadeOut(done: () -> Unit) {
        // Ten steps 50 ms apart, the first posted at once. At volume 1.0 the steps go 0.9, 0.8 and
        // so on down to 0.0 at 450 ms.
        var step = 0
        val r = object : Runnable {
            override fun run() {
                step++
                player.volume = volume * (FADE_STEPS - step) / FADE_STEPS
                if (step < FADE_STEPS) {
                    handler.postDelayed(this, FADE_MS / FADE_STEPS)
                } else {
                    fade = null
                    // done runs while the output is still at 0, and only then is the caller's
                    // volume restored.
                    done()
                    player.volume = volume
                }
            }
        }
        fade = r
        handler.post(r)
    }

    private fun cancelFade() {
        // Drops the pending step, so a cancelled fade never reaches done.
        fade?.let { handler.removeCallbacks(it) }
        fade = null
        player.volume = volume
        // Cleared before the call, so the completion runs once even if it calls back into this
        // player.
        fadeCompletion?.let {
            fadeCompletion = null
            it()
        }
    }
}
