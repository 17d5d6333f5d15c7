package com.alvobex.lrcplayer.player

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.MainActivity
import com.alvobex.lrcplayer.lyricweb.LyricSyncEntryPoint
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

/** A mono 8-bit 8 kHz WAV of the given length, made for the run. */
internal fun writeWav(f: File, seconds: Int): File {
    // Mono 8-bit at 8 kHz is 8000 bytes a second.
    val n = 8000 * seconds
    val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
    // A sine of amplitude 60 around the 128 midpoint. At 0.2 rad a sample, that is about 8000 ×
    // 0.2 / 2π ≈ 255 Hz.
    for (i in 0 until n) b.put((128 + 60 * Math.sin(i * 0.2)).toInt().toByte())
    f.writeBytes(b.array())
    return f
}

/** The app's ExoAudioPlayer, as PlaybackService is injected with it (the service and its session then go). */
internal fun exoAudioPlayer(): ExoAudioPlayer {
    val service = Robolectric.buildService(PlaybackService::class.java).create()
    return service.get().audioPlayer.also { service.destroy() }
}

/**
 * Robolectric's AudioTrack takes audio as fast as the player writes it, so a playing song runs to
 * its end at once. This holds the player's writes past the first [seconds] (16-bit mono 8 kHz)
 * until closed.
 */
internal class AudioHold(seconds: Int) : AutoCloseable {
    private val gate = CountDownLatch(1)
    private var bytes = 0
    /**
     * 16-bit mono at 8 kHz is 16,000 bytes a second, so AudioHold(10) lets 160,000 bytes through.
     */
    private val hold = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ ->
        bytes += data.size
        // Waits at most 5 s per write, so a missed close only slows the run down.
        if (bytes > seconds * 16_000) gate.await(5, TimeUnit.SECONDS)
    }

    init { ShadowAudioTrack.addAudioDataListener(hold) }

    override fun close() {
        // Released before the listener is removed, so a write already waiting goes on.
        gate.countDown()
        ShadowAudioTrack.removeAudioDataListener(hold)
    }
}

/** Jobs 7 and 8 (mini player) through the app's start. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val start = HostRule.around(compose) { app: Application ->
        val music = StoragePaths.getAppMusicRoot(app)
        val now = System.currentTimeMillis()
        writeWav(File(music, "first.wav"), 180).setLastModified(now - 60_000)
        writeWav(File(music, "second.wav"), 30).setLastModified(now - 120_000)
    }

    private val playContext
        get() = EntryPointAccessors.fromApplication(compose.activity.application, PlaylistScreenEntryPoint::class.java).playContext()

    private var hold: AudioHold? = null

    /** The settings store is one per process: an earlier test's cyclic mode may still be in it. */
    @Before
    fun noLoop() {
        val config = EntryPointAccessors.fromApplication(compose.activity.application, LyricSyncEntryPoint::class.java).configManager()
        // A value set before the load would be overwritten by it.
        runBlocking { config.awaitLoaded() }
        config.setCyclicMode(0)
    }

    @After
    fun release() { hold?.close() }

    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /** A button of the mini player, the bar that shows "time / total". */
    private fun bar(desc: String) = compose.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(" / ", substring = true)))
    // Its OnClick action: injected touches land about 40 px below the drawn bar under Robolectric.
    private fun clickBar(desc: String) { bar(desc).performSemanticsAction(SemanticsActions.OnClick); compose.waitForIdle() }
    private fun idle(ms: Long) { compose.runOnUiThread { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) }; compose.waitForIdle() }

    @Test
    fun job7_tapLoadsPlayPauseSeekAndTheEnd() {
        val hold = AudioHold(10).also { this.hold = it }
        compose.waitUntil(10_000) { exists("first") }
        compose.onNodeWithText("first").performClick()
        compose.waitUntil(10_000) { playContext.currentSongTotalDurationMs.value == 180_000L }
        assertEquals(PlayStatus.Ready, playContext.playStatus.value)
        val exo = exoAudioPlayer()

        // The song stops where it is paused and stays there.
        compose.runOnUiThread { playContext.play(); playContext.pause(false) }
        // 300 ms of looper time for the pause to settle.
        idle(300)
        assertEquals(PlayStatus.Paused, playContext.playStatus.value)
        val held = playContext.currentTimeMs.value
        assertTrue(held < 180_000L && !exo.player.playWhenReady)
        // One more second, and the position must not move.
        idle(1_000)
        assertEquals(held, playContext.currentTimeMs.value)

        // Seek moves it; play resumes there and the song runs on to its end: mode 0 stops at 0.
        hold.close()
        compose.runOnUiThread { playContext.seek(170_000) }
        idle(300)
        assertEquals(170_000L, exo.player.currentPosition)
        compose.runOnUiThread { playContext.play() }
        // play by itself does not move the position.
        assertEquals(170_000L, exo.player.currentPosition)
        // Each check advances the looper 100 ms so playback can progress.
        compose.waitUntil(15_000) { idle(100); playContext.playStatus.value == PlayStatus.Ready }
        assertEquals(0L, playContext.currentTimeMs.value)
        assertEquals(0L, exo.player.currentPosition)
    }

    @Test
    fun job8_miniPlayerShowsTheSongAndItsButtons() {
        // The hold starts after 16,000 bytes.
        val hold = AudioHold(1).also { this.hold = it }
        compose.waitUntil(10_000) { exists("second") }
        compose.onNodeWithText("second").performClick()
        // The bar holds the title and "time / total".
        compose.waitUntil(10_000) { exists("00:00 / 00:30") }
        compose.onNode(hasText("second") and hasText("00:00 / 00:30")).assertExists()

        clickBar("播放")
        assertEquals(PlayStatus.Playing, playContext.playStatus.value)
        clickBar("暂停")
        assertEquals(PlayStatus.Paused, playContext.playStatus.value)
        bar("播放").assertExists()

        // Next and previous change the song.
        hold.close()
        clickBar("下一首")
        // second is the older and last song of the list, so next wraps to first.
        assertEquals("first", playContext.currentMusic.value?.name)
        clickBar("上一首")
        assertEquals("second", playContext.currentMusic.value?.name)
        compose.waitUntil(10_000) { exists("00:00 / 00:30") }
    }
}
