/*
 * Launches the app under Robolectric with the host prepared by HostRule. It checks that the app
 * object built its audio session manager and logger installer, and that the first screen shows the
 * empty playlist view. It also checks that a dated, non-empty log file was written, then draws the
 * window into a PNG.
 */
package com.alvobex.lrcplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Job 1: LRCApp starts (logger installed, audio session started) and MainActivity shows the
 * playlist screen. Also the README's start command: it saves a picture of the first screen as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * HostRule.around puts the host setup outside the compose rule, so external storage exists
     * before MainActivity launches.
     */
    @get:Rule
    val start = HostRule.around(compose)

    @Test
    fun appStartsAndShowsThePlaylistScreen() {
        val app = ApplicationProvider.getApplicationContext<LRCApp>()
        assertNotNull(app.audioSessionManager)
        assertNotNull(app.loggerInstaller)

        // No music files are in place, so the list shows its empty-library text under the "全部"
        // tab.
        compose.onNodeWithText("全部").assertExists()
        compose.onNodeWithText("当前没有音乐文件").assertExists()

        // Logs go to filesDir/Logs as application-YYYY-MM-DD.log, and at least one such file must
        // have content.
        val logs = File(app.filesDir, "Logs").listFiles().orEmpty()
        assertTrue(logs.any { it.name.matches(Regex("application-\\d{4}-\\d{2}-\\d{2}\\.log")) && it.length() > 0 })

        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes the
        // drawn pixels real.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The PNG goes to the build.dir system property, or to target when that property is unset.
        File(System.getProperty("build.dir", "target"), "start-screen.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
