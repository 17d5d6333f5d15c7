/*
 * Checks LRCLoaderImpl and LyricsViewModel against a ConfigManager backed by a fresh DataStore
 * file in the cache dir. The loader is given files written in a chosen charset, or raw text. The
 * view model is given progress through MessageBus, and the main looper is idled after each publish
 * so its work runs before the indexes are read. Settings changed inside a test last only for that
 * test, because each test instance deletes the store file when it is built.
 */
package com.alvobex.lrcplayer.lyric

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.utils.MessageBus
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.nio.charset.Charset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules under job 9: reading and parsing .lrc files, and the current-line search. */
@RunWith(RobolectricTestRunner::class)
class LyricRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Deleted first so each test instance starts from default settings.
     */
    private val store = File(app.cacheDir, "t.preferences_pb").apply { delete() }
    private val config = ConfigManager(PreferenceDataStoreFactory.create { store })
    private val loader = LRCLoaderImpl(app, config)

    /**
     * Waits at most 5 s (500 × 10 ms), and goes on without failing if the file never appears.
     */
    @Before
    fun settingsLoaded() {
        // The store is written once the settings have been loaded; a setter before that is overwritten.
        repeat(500) { if (!store.exists()) Thread.sleep(10) }
    }

    /**
     * Writes the text in the given charset, so the loader has to detect the encoding itself.
     */
    private fun file(name: String, text: String, charset: String): Uri =
        Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(text.toByteArray(Charset.forName(charset))) })

    private fun List<LyricLine>.times() = map { it.time }

    @Test
    fun encodingFallback() {
        // Each result reports the charset it was read with and decodes back to the original text:
        // UTF-8, GB18030 and windows-1252 in turn.
        val utf8 = loader.parseLRCFull(file("u.lrc", "[00:01.00]你好\n", "UTF-8"))!!
        assertEquals("UTF-8" to "你好", utf8.encoding to utf8.lyrics[0].text)
        val gb = loader.parseLRCFull(file("g.lrc", "[00:01.00]你好\n", "GB18030"))!!
        assertEquals("GB18030" to "你好", gb.encoding to gb.lyrics[0].text)
        val latin = loader.parseLRCFull(file("w.lrc", "[00:01.00]café\n", "windows-1252"))!!
        assertEquals("windows-1252" to "café", latin.encoding to latin.lyrics[0].text)
        // A file with no timestamped line, and a file that does not exist, both give null.
        assertNull(loader.parseLRCFull(file("n.lrc", "no timestamps\n", "UTF-8")))
        assertNull(loader.parseLRCFull(Uri.fromFile(File(app.cacheDir, "missing.lrc"))))
        // A failed read keeps the last good result for the lyric view.
        assertEquals(latin, loader.currentRichLRC.value)
    }

    @Test
    fun timestampFormsOrderAndDuration() {
        // Expected times: [00:05] is 5.0, [01:02.50] and [01:02.500] are 62.5, [00:01][00:03]d
        // gives two lines at 1 and 3, and [00:02:50]e is 2.5. The [ar:x] tag and the plain line
        // give no lyric.
        val r = loader.parseLRCContent("[00:05]a\n[01:02.50]b\n[01:02.500]c\n[00:01][00:03]d\n[00:02:50]e\n[ar:x]\nplain\n")
        // Lines are sorted by time, and b and c keep their file order at the tie.
        assertEquals(listOf(1.0, 2.5, 3.0, 5.0, 62.5, 62.5), r.lyrics.times())
        assertEquals(listOf("d", "e", "d", "a", "b", "c"), r.lyrics.map { it.text })
        val durations = r.lyrics.map { it.duration }
        // A duration is the next line's time minus this one (2.5 − 1.0 = 1.5, 62.5 − 62.5 = 0),
        // and the last line gets 5.0.
        listOf(1.5, 0.5, 2.0, 57.5, 0.0, 5.0).forEachIndexed { i, d -> assertEquals(d, durations[i], 1e-9) }
        // Without an [offset:] tag the offset stays null.
        assertNull(r.offset)
    }

    @Test
    fun offsetNoteSnAndFilters() {
        val text = "[offset:500]\n[offset:x]\n[note_sn:A]\n[00:01]one\n[note_sn:B]\n[00:02]广告\n[00:03]\n[00:04]two\n[note_sn:C]\n"
        config.setLyricFilterEnabled(true)
        config.setLyricFilterBlacklist(listOf("广告"))
        config.setIgnoreEmptyLyrics(true)
        val r = loader.parseLRCContent(text)
        // [offset:500] gives 0.5 s, and the malformed [offset:x] does not change it.
        assertEquals(0.5, r.offset!!, 1e-9)
        // Filtered lines pass their note on; a trailing note gets an empty line 5 s after the last.
        assertEquals(listOf("one" to "A", "two" to "B", "" to "C"), r.lyrics.map { it.text to it.note })
        // Note B skips both the blacklisted line and the empty [00:03] line and lands on "two" at
        // 4 s, so the trailing line falls at 9 s.
        assertEquals(listOf(1.0, 4.0, 9.0), r.lyrics.times())
        val simple = r.toSimple()
        // toSimple turns seconds into whole milliseconds: 0.5 becomes 500 and 9.0 becomes 9000.
        assertEquals(500L, simple.offsetMs)
        assertEquals(listOf(1000L, 4000L, 9000L), simple.lines.map { it.timeMs })
        assertEquals(listOf("A", "B", "C"), simple.notes)

        config.setIgnoreEmptyLyrics(false)
        config.setLyricFilterEnabled(false)
        val all = loader.parseLRCContent(text).lyrics
        // Unfiltered, each note stays on the line right after its tag, and the empty [00:03] line
        // survives with no note.
        assertEquals(listOf("one" to "A", "广告" to "B", "" to null, "two" to null, "" to "C"), all.map { it.text to it.note })
    }

    private fun progress(vm: LyricsViewModel, ms: Long): Pair<Int, Int> {
        // Uses a duration of 60 s; the idle lets the view model's main-thread work run before the
        // indexes are read.
        MessageBus.publishProgressUpdate(ms, 60_000)
        shadowOf(Looper.getMainLooper()).idle()
        return vm.currentLyricIndex.value to vm.currentSubtitleIndex.value
    }

    private fun viewModel(): LyricsViewModel {
        val playContext = EntryPointAccessors.fromApplication(app, PlaylistScreenEntryPoint::class.java).playContext()
        val vm = LyricsViewModel(playContext, config, loader)
        // Loading the file publishes the lyrics the view model collects: five lines, one at each
        // of 1 to 5 s.
        loader.parseLRCFull(file("s.lrc", "[00:01]l0\n[00:02]l1\n[00:03]l2\n[00:04]l3\n[00:05]l4\n", "UTF-8"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, vm.lyrics.value.size)
        return vm
    }

    @Test
    fun indexSearchForwardAndAfterASeekBack() {
        val vm = viewModel()
        // Lyric lines show 0.5 s early (lyricDisplayTime), subtitles 0.8 s (subtitleAdvanceTime).
        assertEquals(-1 to -1, progress(vm, 100))
        // At 600 ms, the lyric time of 1.1 s and the subtitle time of 1.4 s have both reached l0.
        assertEquals(0 to 0, progress(vm, 600))
        // At 1300 ms, the lyric stays on l0 at 1.8 s while the subtitle at 2.1 s has reached l1.
        assertEquals(0 to 1, progress(vm, 1_300))
        assertEquals(2 to 2, progress(vm, 2_600))
        assertEquals(4 to 4, progress(vm, 4_700))
        // Seeking back to 1600 ms gives 2.1 s and 2.4 s, which moves both indexes to l1.
        assertEquals(1 to 1, progress(vm, 1_600))
        config.setLyricDisplayTime("0")
        // With no lyric advance, 1200 ms is l0 for the lyric, while the subtitle's 2.0 s is on l1.
        assertEquals(0 to 1, progress(vm, 1_200))
    }

    @Test
    fun clickHoldsTheLineUntilPlaybackReachesIt() {
        val vm = viewModel()
        // A sync offset of 100 ms (sync mode: no advance, every update searched afresh).
        vm.setTempOffset(100)
        // At 1000 ms, l0 (0.9 s with the offset) has been reached.
        assertEquals(0 to 0, progress(vm, 1_000))
        // Clicking l3 (4 s, 3.9 s with the offset) seeks to 2.9 s, where the search alone gives l2.
        vm.onClick(vm.lyrics.value[3], 3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3 to 3, vm.currentLyricIndex.value to vm.currentSubtitleIndex.value)
        assertEquals(3 to 3, progress(vm, 3_500))
        // 3950 ms reaches l3's 3.9 s, which ends the hold.
        assertEquals(3 to 3, progress(vm, 3_950))
        // Once reached, the hold is gone and an earlier time moves the line back.
        assertEquals(2 to 2, progress(vm, 3_500))
    }
}
