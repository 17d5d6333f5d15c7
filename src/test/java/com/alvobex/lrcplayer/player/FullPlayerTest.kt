/*
 * Drives the full-screen player through MainActivity under Robolectric, using two generated silent
 * WAV files and a GB18030-encoded lyric file that are written before the app starts. Each test
 * reaches the app's injected play context and config manager through Hilt entry points. It changes
 * display settings only after the list has appeared, then opens alpha and asserts on both the
 * semantics tree and the state flows. Speed and pitch controls are found by content description,
 * and the unlabeled floating buttons are found by their position among the clickables.
 */
package com.alvobex.lrcplayer.player

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.MainActivity
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.lyricweb.LyricSyncEntryPoint
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 8 and 9 through the app's start: a song with a GB18030 .lrc (alpha) and one without (beta). */
@RunWith(RobolectricTestRunner::class)
class FullPlayerTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * prepare receives the Application that HostRule provides, so the files land in the music root
     * the app will scan.
     */
    @get:Rule
    val start = HostRule.around(compose) { app -> prepare(app) }

    private fun prepare(app: Application) {
        val music = StoragePaths.getAppMusicRoot(app)
        val now = System.currentTimeMillis()
        // alpha is one minute old and beta two, so in the newest-first list alpha comes first and
        // beta is both its next song and the last song of the whole list.
        wav(File(music, "alpha.wav")).setLastModified(now - 60_000)
        wav(File(music, "beta.wav")).setLastModified(now - 120_000)
        // The lines are out of time order and carry a 1000 ms offset. There is a note_sn tag, an
        // empty line at 8 s and a line with the 广告 blacklist word at 9 s; job9 checks how each of
        // these is handled.
        val lrc = "[ti:alpha]\n[offset:1000]\n[00:12.00]第三行\n[00:04.00]第一行\n[note_sn:N1]\n[00:08.00]\n" +
            "[00:09.00]广告时间\n[00:10.00]第二行\n"
        // The waits for 第一行 later only succeed if the lyric loader decodes this charset rather
        // than reading the bytes as UTF-8.
        File(music, "alpha.lrc").writeBytes(lrc.toByteArray(Charset.forName("GB18030")))
    }

    private fun wav(f: File): File {
        // This is 20 seconds at 8 kHz with one byte per sample: 8000 × 20 = 160000 data bytes.
        val n = 8000 * 20
        val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        // This writes the standard 44-byte PCM header: fmt size 16, format 1, one channel, 8000
        // Hz, byte rate 8000, block align 1, 8 bits. The four x bytes only reserve the RIFF size
        // field.
        b.put("RIFFxxxxWAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000)
            .putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
        // Overwrites the reserved field at byte offset 4 with the RIFF size, which is the file
        // length minus 8: 36 + 160000 = 160036.
        b.putInt(4, 36 + n)
        // For unsigned 8-bit PCM, 0x80 is the midpoint, so the data chunk is pure silence.
        while (b.hasRemaining()) b.put(0x80.toByte())
        f.writeBytes(b.array())
        return f
    }

    /**
     * These are getters rather than fields: the activity, and with it the Hilt graph, exists only
     * once the rule has launched it.
     */
    private val app get() = compose.activity.application
    private val playContext get() = EntryPointAccessors.fromApplication(app, PlaylistScreenEntryPoint::class.java).playContext()
    private val config get() = EntryPointAccessors.fromApplication(app, LyricSyncEntryPoint::class.java).configManager()
    /**
     * The three kept lyric lines all contain 行, while 广告时间 does not, so this counts the selectable
     * lyric rows of the list view.
     */
    private fun lyricRows() = compose.onAllNodes(isSelectable() and hasText("行", substring = true)).fetchSemanticsNodes().size
    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil fails the test if the text has not appeared within five seconds.
     */
    private fun waitText(text: String) = compose.waitUntil(5_000) { exists(text) }
    private fun tap(text: String) { compose.onNodeWithText(text).performClick(); compose.waitForIdle() }
    private fun clickDesc(desc: String) { compose.onNodeWithContentDescription(desc).performClick(); compose.waitForIdle() }
    /**
     * Runs block on the UI thread, then waits for idle so the next assertion sees the recomposed
     * tree.
     */
    private fun ui(block: () -> Unit) { compose.runOnUiThread(block); compose.waitForIdle() }

    /** The floating Add, Remove and display-mode buttons: the last clickables without text or description. */
    private fun floating(i: Int) {
        val unlabeled = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        val n = compose.onAllNodes(unlabeled).fetchSemanticsNodes().size
        // Index 0 raises the font size, 1 lowers it and 2 opens the display-mode dialog, as the
        // tests below use them. Any unlabeled clickable placed after these buttons would shift the
        // indices.
        compose.onAllNodes(unlabeled)[n - 3 + i].performClick()
        compose.waitForIdle()
    }

    private fun openAlpha() {
        waitText("alpha")
        // Set after the start, when the settings are loaded (the store is shared by the tests of one run).
        ui {
            // Font size 30 is the base for job8's step checks, and showNextSongInfo makes the 下一首歌
            // bar appear.
            config.setFontSize("30"); config.setShowNextSongInfo(true); config.setShowWaveBackground(true)
            // The 0.5 s lyricDisplayTime is the early-show margin that job9's seek positions are
            // chosen around.
            config.setLyricDisplayTime("0.5"); config.setSubtitleAdvanceTime("0.8")
        }
        tap("alpha")
        waitText("第一行")
    }

    @Test
    fun job8_fullPlayerFromTheMiniPlayer() {
        openAlpha()
        // Leaving through 返回 and waiting for 第一行 to disappear confirms that the full player has
        // closed before the mini player is tapped.
        clickDesc("返回")
        compose.waitUntil(5_000) { !exists("第一行") }
        // The mini player (name and "time / total") opens the full player again.
        compose.onNode(hasClickAction() and hasText(" / ", substring = true)).performTouchInput { click(Offset(width * 0.1f, centerY)) }
        waitText("第一行")
        // beta is the next song because it is older than alpha in the newest-first list.
        compose.onNodeWithText("下一首歌: beta").assertExists()

        // Font buttons step the fontSize setting by 2 within 12..60.
        floating(0)
        // One press of the first button: 30 + 2 = 32.
        assertEquals("32", config.fontSize.value)
        ui { config.setFontSize("59") }
        floating(0); floating(0)
        // From 59, the first press gives 61, which is clamped to 60; the second press stays at 60.
        assertEquals("60", config.fontSize.value)
        ui { config.setFontSize("13") }
        floating(1)
        // From 13, one press down gives 11, which is clamped to the minimum of 12.
        assertEquals("12", config.fontSize.value)

        clickDesc("倍数")
        tap("0.75")
        // The rate chosen by its text label reaches the play context as the float 0.75, and the
        // same label stays on screen afterwards.
        assertEquals(0.75f, playContext.currentPlayRate.value)
        compose.onNodeWithText("0.75").assertExists()
        clickDesc("变调")
        // The pitch dialog is recognised by its 音调 label and closed with 确定.
        compose.onNodeWithText("音调").assertExists()
        tap("确定")

        // The next-song bar plays beta, which has no .lrc: the cover area and the last-song hint.
        tap("下一首歌: beta")
        // The song switch completes asynchronously, so the test waits on the current music name
        // before checking the screen.
        compose.waitUntil(5_000) { playContext.currentMusic.value?.name == "beta" }
        compose.onNodeWithContentDescription("封面").assertExists()
        compose.onNodeWithText("当前是全部列表最后一首歌").assertExists()
        // beta is last in the all list, so no next-song name is shown, and with no .lrc the cover
        // replaces the lyric rows.
        assertTrue(!exists("第一行") && !exists("下一首歌: alpha"))
        // Choosing from the next-song bar starts playback rather than only loading the song.
        assertEquals(PlayStatus.Playing, playContext.playStatus.value)
    }

    @Test
    fun job9_lyricsFollowPlaybackAndTheDisplayModes() {
        waitText("alpha")
        // The filters are set before alpha opens, so the parsed lyrics already leave out the empty
        // and blacklisted lines when the list is drawn.
        ui {
            config.setIgnoreEmptyLyrics(true)
            config.setLyricFilterEnabled(true)
            config.setLyricFilterBlacklist(listOf("广告"))
        }
        openAlpha()
        // File-time order, the empty and the blacklisted line left out, note_sn on the next kept line.
        val tops = listOf("第一行", "第二行", "第三行").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Sorted screen positions equal this order only if the rows follow the times 4, 10 and 12
        // s rather than the file order of 12, 4 and 10 s.
        assertEquals(tops.sorted(), tops)
        // Only three rows remain: the empty 8 s line and the 9 s 广告时间 line are gone.
        assertEquals(3, lyricRows())
        assertTrue(exists("N1") && !exists("广告时间") && !exists("♪"))

        // Line 第二行 is at 10 s, less the 1 s offset, shown 0.5 s early (lyricDisplayTime): from 8.5 s.
        ui { playContext.seek(8_400) }
        // At 8.4 s the second line is still 100 ms short of its 8.5 s start, so the first line
        // stays selected.
        compose.onNodeWithText("第一行").assertIsSelected()
        ui { playContext.seek(8_600) }
        // At 8.6 s the 8.5 s threshold has passed.
        compose.onNodeWithText("第二行").assertIsSelected()

        // Tapping a line seeks one second before it and plays.
        tap("第三行")
        assertEquals(PlayStatus.Playing, playContext.playStatus.value)
        // The window opens at 11 s and leaves 900 ms for playback to run on before the check.
        assertTrue(playContext.currentTimeMs.value in 11_000L..11_900L)

        // The sync toolbar shifts the offset used by the next tap.
        clickDesc("菜单")
        tap("歌词对齐方式")
        tap("+200ms"); tap("+200ms"); tap("\u2212200ms")
        compose.onNodeWithText("200ms").assertExists()
        tap("第二行")
        // The tap on 第二行 is expected to land between 8.8 and 9.7 s, which reflects the adjusted
        // offset.
        assertTrue(playContext.currentTimeMs.value in 8_800L..9_700L)
        tap("确认")
        // Confirming closes the toolbar, so its 200ms readout is no longer present.
        assertTrue(!exists("200ms"))

        // Display modes over the wave background: the subtitle view replaces the list.
        ui { playContext.pause(false); playContext.seek(9_500) }
        floating(2)
        tap("单行特效字幕")
        tap("开启水波纹背景")
        tap("关闭")
        assertEquals(LyricDisplayMode.SingleLineEffect, config.lyricDisplayMode.value)
        // The single-line effect view has no selectable rows, so lyricRows drops to 0, while the
        // current line is still drawn as text.
        assertEquals(0, lyricRows())
        assertTrue(exists("第二行") && !exists("第三行"))
        floating(2)
        tap("多行歌词")
        tap("关闭")
        assertTrue(exists("第三行") && !exists("第二行"))
        floating(2)
        tap("单行歌词")
        tap("关闭水波纹背景")
        tap("关闭")
        assertEquals(LyricDisplayMode.SingleLine, config.lyricDisplayMode.value)
        // Switching back to single-line mode with the wave background off restores the list of
        // three selectable rows.
        assertEquals(3, lyricRows())
    }
}
