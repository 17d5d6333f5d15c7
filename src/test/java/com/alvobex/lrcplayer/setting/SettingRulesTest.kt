/*
 * Robolectric tests of ConfigManager's load, clamping and persistence over a DataStore file in a
 * temporary folder, of LyricFilterBlacklistViewModel's keyword rules, and of LogViewModel reading
 * files under filesDir/Logs. store() gives each DataStore its own Job, and a second store over the
 * same file acts as a restart. loaded() waits until the manager has written lastPlayedMusicTab
 * before a test goes on. waitFor runs pending main-looper work before every check, so values that
 * are posted to the main thread can arrive.
 */
package com.alvobex.lrcplayer.setting

import android.app.Application
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.RemoteDisplayType
import com.alvobex.lrcplayer.context.SortBy
import com.alvobex.lrcplayer.context.VideoScalingMode
import com.alvobex.lrcplayer.context.WaveColorTheme
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules under job 10: ConfigManager's load, clamps and persistence, keywords, the log tail. */
@RunWith(RobolectricTestRunner::class)
class SettingRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Lazy, so both stores in the restart test open the same file.
     */
    private val file by lazy { File(tmp.newFolder(), "lrc_config.preferences_pb") }

    /** A store over [file] with its own scope, so cancelling the scope ends the "process". */
    private fun store(): Pair<Job, DataStore<Preferences>> {
        val job = Job()
        return job to PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + job)) { file }
    }

    /**
     * Blocks until data emits Preferences that satisfy until. After 5 s withTimeout throws
     * instead.
     */
    private fun DataStore<Preferences>.await(until: (Preferences) -> Boolean) =
        runBlocking { withTimeout(5_000) { data.first(until) } }

    /**
     * Up to 500 rounds with a 10 ms sleep, roughly 5 s, before the test fails.
     */
    private fun waitFor(cond: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("condition not met in 5 s")
    }

    /** A ConfigManager whose start-up load is over: it writes its values back only after it. */
    private fun loaded(ds: DataStore<Preferences>) = ConfigManager(ds).also {
        // No test writes this key itself, so its presence can only come from the manager's own
        // write-back.
        ds.await { p -> p.contains(intPreferencesKey("lastPlayedMusicTab")) }
    }

    @Test
    fun loadFallsBackOnUnknownValuesAndSettersClamp() {
        val (job, ds) = store()
        runBlocking {
            ds.edit {
                // Each stored value is out of range or unknown, and each should load as the
                // fallback asserted below. backgroundVideoScalingMode is not stored at all, so it
                // keeps its default.
                it[intPreferencesKey("sortBy")] = 9
                it[intPreferencesKey("lyricDisplayMode")] = -1
                it[intPreferencesKey("waveColorTheme")] = 99
                it[intPreferencesKey("remoteDisplayType")] = 3
                it[intPreferencesKey("idleVideoScalingMode")] = 7
                it[intPreferencesKey("remoteCacheSizeGB")] = 0
                it[intPreferencesKey("cyclicMode")] = 7
            }
        }
        val config = loaded(ds)
        assertEquals(SortBy.ModificationDate, config.sortBy.value)
        assertEquals(LyricDisplayMode.SingleLine, config.lyricDisplayMode.value)
        assertEquals(WaveColorTheme.Melancholy, config.waveColorTheme.value)
        assertEquals(RemoteDisplayType.Text, config.remoteDisplayType.value)
        assertEquals(VideoScalingMode.Fit, config.idleVideoScalingMode.value)
        assertEquals(VideoScalingMode.Cover, config.backgroundVideoScalingMode.value)
        assertEquals(1, config.remoteCacheSizeGB.value)
        assertEquals("不循环", config.getCycleModeStr())

        // setCyclicMode clamps to 0..2, so 5 becomes 2 and -1 becomes 0. The setters below clamp
        // opacity to 0..1, stroke width to 0.5..3 and the cache size to at least 1.
        config.setCyclicMode(5)
        assertEquals(2, config.cyclicMode.value)
        assertEquals("列表循环", config.getCycleModeStr())
        config.setCyclicMode(-1)
        assertEquals(0, config.cyclicMode.value)
        config.setRemoteBackgroundVideoOpacity(1.5)
        assertEquals(1.0, config.remoteBackgroundVideoOpacity.value, 0.0)
        config.setRemoteBackgroundVideoOpacity(-0.2)
        assertEquals(0.0, config.remoteBackgroundVideoOpacity.value, 0.0)
        config.setRemoteLyricStrokeWidth(0.0)
        assertEquals(0.5, config.remoteLyricStrokeWidth.value, 0.0)
        config.setRemoteLyricStrokeWidth(9.0)
        assertEquals(3.0, config.remoteLyricStrokeWidth.value, 0.0)
        config.setRemoteCacheSizeGB(0)
        assertEquals(1, config.remoteCacheSizeGB.value)
        // Cancelling the store's scope stops its IO coroutine so it does not outlive the test.
        job.cancel()
    }

    @Test
    fun settingsAreStoredAndReadBackAfterARestart() {
        val (job1, ds1) = store()
        with(loaded(ds1)) {
            setEnabledVolumeRamp(false)
            setFontSize("42")
            setSortBy(SortBy.FileName)
            setWaveColorTheme(WaveColorTheme.Peaceful)
            // The duplicate "a" collapses, because the list is stored as a string set.
            setLyricFilterBlacklist(listOf("a", "b", "a"))
            setRemoteBackgroundVideoOpacity(0.25)
            setCyclicMode(1)
        }
        // The setters reach disk later, so the test waits until every value is stored before
        // ending the first store.
        ds1.await {
            it[stringPreferencesKey("fontSize")] == "42" && it[intPreferencesKey("sortBy")] == 1 &&
                it[intPreferencesKey("waveColorTheme")] == 3 && it[intPreferencesKey("cyclicMode")] == 1 &&
                it[stringSetPreferencesKey("lyricFilterBlacklist")] == setOf("a", "b") &&
                it[doublePreferencesKey("remoteBackgroundVideoOpacity")] == 0.25 &&
                it[booleanPreferencesKey("enabledVolumeRamp")] == false
        }
        // The test joins the first store so it has fully stopped before a second store opens the
        // same file.
        runBlocking { job1.cancelAndJoin() }

        val (job2, ds2) = store()
        // Not built through loaded(): the test waits on the values instead.
        val config = ConfigManager(ds2)
        waitFor { config.fontSize.value == "42" && config.cyclicMode.value == 1 }
        assertFalse(config.enabledVolumeRamp.value)
        assertEquals(SortBy.FileName, config.sortBy.value)
        assertEquals(WaveColorTheme.Peaceful, config.waveColorTheme.value)
        // Sorted because the set the values come from has no fixed order.
        assertEquals(listOf("a", "b"), config.lyricFilterBlacklist.value.sorted())
        assertEquals(0.25, config.remoteBackgroundVideoOpacity.value, 0.0)
        // The restart wrote no default back over what was stored.
        Thread.sleep(200)
        assertEquals("42", runBlocking { ds2.data.first() }[stringPreferencesKey("fontSize")])
        job2.cancel()
    }

    @Test
    fun blacklistKeywordsAreTrimmedAndUnique() {
        val (job, ds) = store()
        val model = LyricFilterBlacklistViewModel(loaded(ds))
        // Keywords are trimmed before the duplicate check, so "广告" then clashes. Blank and empty
        // keywords are refused, and the order of addition is kept.
        assertTrue(model.addKeyword(" 广告 "))
        assertFalse(model.addKeyword("广告"))
        assertFalse(model.addKeyword("   "))
        assertFalse(model.addKeyword(""))
        assertTrue(model.addKeyword("赞助"))
        assertEquals(listOf("广告", "赞助"), model.blacklist.value)
        model.removeKeyword("广告")
        assertEquals(listOf("赞助"), model.blacklist.value)
        job.cancel()
    }

    @Test
    fun logScreenReadsTheLast200LinesOfTheNewestLog() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val logs = File(app.filesDir, "Logs").apply { mkdirs() }
        val newest = File(logs, "application-2099-01-01.log")
        newest.writeText((1..500).joinToString("") { "line $it\n" })
        newest.setLastModified(System.currentTimeMillis() + 3_600_000)
        val older = File(logs, "application-2000-01-01.log").apply { writeText("old\n"); setLastModified(1_000) }
        try {
            val model = LogViewModel(app)
            waitFor { model.lines.value.isNotEmpty() }
            assertEquals((301..500).map { "line $it" }, model.lines.value)
            assertEquals("来源: application-2099-01-01.log  ·  共 200 行", model.status.value)
            assertEquals("line 301", model.allText().lines().first())

            // The time is pushed ahead again after the rewrite so the same file stays the newest
            // for refresh.
            newest.writeText("a\nb\n")
            newest.setLastModified(System.currentTimeMillis() + 3_600_000)
            model.refresh()
            waitFor { model.lines.value == listOf("a", "b") }
        } finally {
            // The files are deleted in finally so that other tests do not see them even if an
            // assertion fails.
            newest.delete()
            older.delete()
        }
    }
}
