package com.alvobex.lrcplayer.setting

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.MainActivity
import com.alvobex.lrcplayer.context.ConfigDataStoreModule
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.SortBy
import com.alvobex.lrcplayer.context.WaveColorTheme
import com.alvobex.lrcplayer.lyric.LRCLoaderImpl
import com.alvobex.lrcplayer.lyricweb.LyricSyncEntryPoint
import com.alvobex.lrcplayer.utils.Logger
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 10 from the app's start: settings, lyric blacklist and log screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SettingScreensTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val start = HostRule.around(compose) { app ->
        val music = StoragePaths.getAppMusicRoot(app).apply { mkdirs() }
        File(music, "a.mp3").apply { writeBytes(ByteArray(64)); setLastModified(1_000_000L) }
        File(music, "b.mp3").apply { writeBytes(ByteArray(64)); setLastModified(2_000_000L) }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val config: ConfigManager
        get() = EntryPointAccessors.fromApplication(app, LyricSyncEntryPoint::class.java).configManager()

    private fun stored(until: (Preferences) -> Boolean) = runBlocking {
        withTimeout(5_000) { ConfigDataStoreModule.provideConfigDataStore(app).data.first(until) }
    }

    private fun openMenuItem(text: String) {
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** The store is one per process, so the settings changed here go back for the tests after. */
    @After
    fun restoreDefaults(): Unit = with(config) {
        setIgnoreEmptyLyrics(false); setFontSize("30"); setLyricDisplayMode(LyricDisplayMode.SingleLine)
        setWaveColorTheme(WaveColorTheme.Melancholy); setCyclicMode(0); setSortBy(SortBy.ModificationDate)
        setLyricFilterEnabled(false); setLyricFilterBlacklist(emptyList())
        stored {
            it[intPreferencesKey("sortBy")] == 0 && it[intPreferencesKey("cyclicMode")] == 0 &&
                it[booleanPreferencesKey("ignoreEmptyLyrics")] == false &&
                it[stringSetPreferencesKey("lyricFilterBlacklist")].isNullOrEmpty()
        }
    }

    @Test
    fun settingsChangeAndSaveEachKindOfRow() {
        openMenuItem("设置")
        compose.onNodeWithText("忽略空行歌词").performClick()
        compose.onNode(hasSetTextAction() and hasText("30")).performTextReplacement("42")
        for ((row, option) in listOf("字幕显示模式" to "多行歌词", "水波纹主题" to "神秘",
                "循环模式" to "列表循环", "歌单排序方式" to "按文件名")) {
            compose.onNodeWithText(row).performClick()
            compose.onNodeWithText(option).performClick()
            compose.waitForIdle()
        }
        compose.onNodeWithText("关于").performClick()
        compose.onNodeWithText("版本 0.05", substring = true).assertExists()
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("版本 0.05", substring = true).assertDoesNotExist()

        with(config) {
            assertEquals(true, ignoreEmptyLyrics.value)
            assertEquals("42", fontSize.value)
            assertEquals(LyricDisplayMode.MultiLine, lyricDisplayMode.value)
            assertEquals(WaveColorTheme.Mysterious, waveColorTheme.value)
            assertEquals(2, cyclicMode.value)
            assertEquals(SortBy.FileName, sortBy.value)
        }
        stored {
            it[booleanPreferencesKey("ignoreEmptyLyrics")] == true && it[stringPreferencesKey("fontSize")] == "42" &&
                it[intPreferencesKey("lyricDisplayMode")] == 1 && it[intPreferencesKey("waveColorTheme")] == 4 &&
                it[intPreferencesKey("cyclicMode")] == 2 && it[intPreferencesKey("sortBy")] == 1
        }
        // The next scan reads the sort order: by name, a.mp3 comes before the newer b.mp3.
        val playlists = EntryPointAccessors.fromApplication(app, PlaylistScreenEntryPoint::class.java).playlistManager()
        runBlocking { playlists.updateAllFiles() }
        assertEquals(listOf("a", "b"), playlists.allFilesFlow.value.map { it.name })
    }

    @Test
    fun blacklistAddsRefusesDeletesAndFiltersLyrics() {
        openMenuItem("设置")
        compose.onNodeWithText("歌词过滤").performClick()
        compose.onNodeWithText("过滤黑名单").performClick()
        fun add(keyword: String) {
            compose.onNodeWithContentDescription("添加").performClick()
            if (keyword.isNotEmpty()) compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(keyword)
            compose.onNodeWithText("确定").performClick()
            compose.waitForIdle()
        }
        add("广告")
        add(" 广告 ")
        add("")
        compose.onNodeWithText("广告").assertExists()
        assertEquals(listOf("广告"), config.blacklist())

        val lyrics = LRCLoaderImpl(app, config).parseLRCContent("[00:01.00]你好\n[00:02.00]插播广告\n").lyrics
        assertEquals(listOf("你好"), lyrics.map { it.text })

        compose.onNodeWithContentDescription("删除").performClick()
        compose.onNodeWithText("删除关键词").assertExists()
        compose.onNodeWithText("确定").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("广告").assertDoesNotExist()
        assertEquals(emptyList<String>(), config.blacklist())
    }

    private fun ConfigManager.blacklist() = lyricFilterBlacklist.value

    @Test
    fun logScreenShowsNewestLogCopiesAndRefreshes() {
        Logger.i("SettingTest", "before-open")
        openMenuItem("日志")
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("来源: application-", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        fun copied(): String {
            compose.onNodeWithContentDescription("复制全部").performClick()
            return clipboard.primaryClip!!.getItemAt(0).text.toString()
        }
        assertTrue(copied().contains("[I] [SettingTest] before-open"))

        Logger.i("SettingTest", "after-refresh")
        assertFalse(copied().contains("after-refresh"))
        compose.onNodeWithContentDescription("刷新").performClick()
        compose.waitUntil(5_000) { copied().contains("[SettingTest] after-refresh") }
    }
}
