/*
 * Checks the playback rules against the app's injected play context, config manager and
 * ExoAudioPlayer, without any UI. The rules covered are song order with wrapping, bus skip and
 * seek commands, cyclic modes at a song's end, volume, pitch and speed, and the session service
 * with the noisy-audio pause. HostRule writes the music and playlist files before the app starts.
 * load then waits for the library scan, selects the all tab and loads one song. Each test drives
 * playContext and reads the player, advancing Robolectric's paused main looper by hand where
 * timing matters. Settings a test changes are restored in reset, because the store outlives each
 * test.
 */
package com.alvobex.lrcplayer.player

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.lyricweb.LyricSyncEntryPoint
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.utils.MessageBus
import com.alvobex.lrcplayer.utils.MessageType
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.time.Duration
import kotlin.math.pow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules playback rests on, over the app's own graph (LRCApp started by Robolectric) and real
 * files: music a (180 s), b (gone before the start) and c (2 s), and a playlist of the three.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    /**
     * Only a.wav and c.wav are written; b.wav appears only as a name inside the playlist.
     */
    @get:Rule
    val host = HostRule { app ->
        val music = StoragePaths.getAppMusicRoot(app)
        val now = System.currentTimeMillis()
        // a is one second old and c two, so the newest-first all tab lists a, then c.
        writeWav(File(music, "a.wav"), 180).setLastModified(now - 1_000)
        writeWav(File(music, "c.wav"), 2).setLastModified(now - 2_000)
        val lists = File(app.filesDir, "playlists").apply { mkdirs() }
        // The playlist uses the same JSON shape the app reads from files/playlists: listname plus
        // a musiclist of file names, including the missing b.wav.
        File(lists, "abc.json").writeText("""{"listname":"abc","musiclist":["a.wav","b.wav","c.wav"]}""")
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val entry get() = EntryPointAccessors.fromApplication(app, PlaylistScreenEntryPoint::class.java)
    private val playContext get() = entry.playContext()
    private val config get() = EntryPointAccessors.fromApplication(app, LyricSyncEntryPoint::class.java).configManager()

    /** The settings DataStore outlives the test in this JVM: back to the defaults, and stopped. */
    @After
    fun reset() {
        // Cyclic mode 0 and no volume ramp are the values the other tests assume. stop, followed
        // by 100 ms of looper time, lets the player settle before the next test.
        config.setCyclicMode(0)
        config.setEnabledVolumeRamp(false)
        playContext.stop()
        idle(100)
    }

    /**
     * Runs every main-looper task that falls due within ms of virtual time; with 0 it runs only
     * what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun until(what: () -> Boolean) {
        // Makes up to 500 checks, each after 10 ms of real sleep and 10 ms of looper time, which
        // is about five seconds of each. The final assertTrue fails with the condition still
        // false.
        repeat(500) { if (what()) return; Thread.sleep(10); idle(10) }
        assertTrue(what())
    }

    /** Scans the folder and loads the named song of the "全部" tab, waiting for its duration. */
    private fun load(name: String, durationMs: Long) {
        val manager = entry.playlistManager()
        // There are two files, not three, because b.wav never exists on disk, and one playlist
        // from abc.json.
        until { manager.allFiles.size == 2 && manager.playlists.size == 1 }
        // -1 selects the all tab, which load is documented to use; 0 selects the first playlist in
        // the test that follows.
        playContext.setSelectedTab(-1)
        playContext.switchToRemoteSong(manager.allFiles.first { it.name == name }, false)
        // Loading counts as done once the duration flow reports the file's length: 180 s gives
        // 180000 ms.
        until { playContext.currentSongTotalDurationMs.value == durationMs }
    }

    @Test
    fun nextAndPreviousSkipMissingFilesAndWrap() {
        load("a", 180_000)
        val pc = playContext
        // "全部" (newest first: a, c): both ways wrap around.
        assertEquals("c", pc.getNextSong()?.name)
        assertEquals("c", pc.getPreviousSong()?.name)
        // Playlist a, b (missing), c: b is passed over, and the ends wrap.
        pc.setSelectedTab(0)
        assertEquals("c", pc.getNextSong()?.name)
        assertEquals("c", pc.getPreviousSong()?.name)
        pc.playNextSong(false)
        assertEquals("c", pc.currentMusic.value?.name)
        // From c, both neighbours are a: next wraps past the end, and previous steps back over the
        // missing b.
        assertEquals("a", pc.getNextSong()?.name)
        assertEquals("a", pc.getPreviousSong()?.name)
        assertEquals(PlayStatus.Ready, pc.playStatus.value)
    }

    @Test
    fun busSkipCommandsMoveFifteenSecondsWithinTheSong() {
        load("a", 180_000)
        val exo = exoAudioPlayer()
        // Each command publishes on the bus, runs the due looper tasks, and checks that the
        // context's time matches the player's position before returning that position.
        fun command(send: () -> Boolean): Long { send(); idle(); assertEquals(playContext.currentTimeMs.value, exo.player.currentPosition); return exo.player.currentPosition }
        // A next-track command inside a song moves forward 15 s: 0 + 15000 = 15000.
        assertEquals(15_000L, command { MessageBus.publishNextTrackCommand() })
        assertEquals(170_000L, command { MessageBus.publishSeekCommand(170_000) })
        // 185 s would pass the end: one second before it instead.
        assertEquals(179_000L, command { MessageBus.publishNextTrackCommand() })
        // Going back 15 s: 179000 − 15000 = 164000.
        assertEquals(164_000L, command { MessageBus.publishPreviousTrackCommand() })
        assertEquals(12_000L, command { MessageBus.publishSeekCommand(12_000) })
        // 12000 − 15000 would be negative, so the position stops at 0.
        assertEquals(0L, command { MessageBus.publishPreviousTrackCommand() })
    }

    @Test
    fun cyclicModeDecidesWhatFollowsTheEnd() {
        load("c", 2_000)
        val exo = exoAudioPlayer()
        val progress = mutableListOf<Long>()
        // Unconfined runs the collector in the calling thread until its first suspension, so it is
        // subscribed before play and records every reported position.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch {
            MessageBus.subscribe(MessageType.progressUpdate()).collect { progress += (it.type as MessageType.progressUpdate).currentTimeMs }
        }
        // 0: stop at Ready, position 0.
        playContext.play()
        until { playContext.playStatus.value == PlayStatus.Ready }
        assertEquals(0L, playContext.currentTimeMs.value)
        assertEquals(0L, exo.player.currentPosition)
        // 2000 among the reports shows that the end of the 2 s song was reached before the rewind
        // to 0.
        assertTrue(2_000L in progress)
        // 1: the same song again from the start, over and over.
        config.setCyclicMode(1)
        playContext.play()
        // The run 2000, 0, 2000 can only appear once the song has ended, restarted and ended
        // again.
        until { progress.windowed(3).any { it == listOf(2_000L, 0L, 2_000L) } }
        assertEquals("c", playContext.currentMusic.value?.name)
        assertEquals(PlayStatus.Playing, playContext.playStatus.value)
        // 2: the next song of the tab plays.
        config.setCyclicMode(2)
        // There is no play call here: c keeps looping until the new mode is applied at an end, and
        // the song after c wraps round to a.
        until { playContext.currentMusic.value?.name == "a" }
        assertEquals(PlayStatus.Playing, playContext.playStatus.value)
        assertTrue(exo.player.playWhenReady)
        // Cancelled so the collector stops appending once the test is done.
        watch.cancel()
    }

    @Test
    fun volumePitchAndSpeedReachThePlayer() {
        load("a", 180_000)
        val exo = exoAudioPlayer()
        playContext.setVolume(1.5f)
        // 1.5 is clamped to 1 before it reaches the player.
        assertEquals(1f, exo.player.volume)
        playContext.setVolume(-0.2f)
        // A negative volume is clamped to 0 in both the context's flow and the player.
        assertEquals(0f, playContext.currentVolume.value)
        assertEquals(0f, exo.player.volume)
        playContext.setVolume(0.4f)
        assertEquals(0.4f, exo.player.volume)
        playContext.setPitch(2)
        playContext.setPlayRate(1.25f)
        val parameters = exo.player.playbackParameters
        // Pitch is given in semitones: 2^(2/12) ≈ 1.1225 as a frequency ratio, compared within
        // 1e-4.
        assertEquals(2.0.pow(2 / 12.0).toFloat(), parameters.pitch, 1e-4f)
        assertEquals(1.25f, parameters.speed)
    }

    @Test
    fun playStartsTheSessionServiceAndUnpluggingPausesWithAFade() = AudioHold(10).use {
        load("a", 180_000)
        config.setEnabledVolumeRamp(true)
        playContext.play()
        // The shadow application records the service start that play requests; Robolectric does
        // not run it.
        assertEquals(ComponentName(app, PlaybackService::class.java), shadowOf(app).nextStartedService.component)
        // A service is built and created here to reach the player and sessions that the injected
        // graph gives it.
        val service = Robolectric.buildService(PlaybackService::class.java).create()
        val player = service.get().audioPlayer.player
        try {
            // The service's only session wraps the same player instance, which has already been
            // told to play.
            assertTrue(service.get().sessions.single().player === player && player.playWhenReady)

            app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            // Android sends ACTION_AUDIO_BECOMING_NOISY when audio output is about to leave
            // headphones; idle runs the app's receiver for it.
            idle()
            assertEquals(PlayStatus.Paused, playContext.playStatus.value)
            // The fade lowers the volume first; the player pauses at its end and gets the volume back.
            assertTrue(player.playWhenReady && player.volume < 1f)
            // 600 ms of looper time carries the fade through to its end.
            idle(600)
            assertTrue(!player.playWhenReady && player.volume == 1f)
            assertEquals(PlayStatus.Paused, playContext.playStatus.value)
        } finally {
            // Destroyed in finally so the service and its session are torn down even when an
            // assertion fails.
            service.destroy()
        }
    }
}
