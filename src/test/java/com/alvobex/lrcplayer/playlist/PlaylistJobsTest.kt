/*
 * Exercises the library and playlist screens of MainActivity under Robolectric, on a music folder
 * of three-byte files and one saved playlist. The checks cover rows on screen, the manager's
 * flows, toasts and the playlist JSON on disk. prepare fills the folder with audio, lyric, click,
 * video and text files of staggered ages before the app starts. The tests then act through the UI,
 * telling popup items from on-screen text by their ancestors, and wait for the playlist files to
 * be rewritten. Sharing is followed into the chooser intent and the FileProvider, and importing is
 * completed by feeding a picker result back to the activity.
 */
package com.alvobex.lrcplayer.playlist

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.MainActivity
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2-6 through the app's start: LRCApp, MainActivity, PlaylistScreen, with real files. */
@RunWith(RobolectricTestRunner::class)
class PlaylistJobsTest {
    /**
     * This is not a rule itself; HostRule.around wraps it and calls prepare with the Application.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Set by prepare, so the tests can read files by name afterwards.
     */
    private lateinit var music: File
    private lateinit var lists: File

    @get:Rule
    val start = HostRule.around(compose) { app -> prepare(app) }

    /** FileProvider keeps its roots from the first test's data dir; each Robolectric test has its own. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun prepare(app: Application) {
        music = StoragePaths.getAppMusicRoot(app)
        val now = System.currentTimeMillis()
        // Ages are in minutes: alpha's files are 3, beta 2, clip and notes 1. alpha.lrc and
        // alpha.click give alpha its lyric and click flags, clip.mp4 is a video and notes.txt has
        // an unrelated type.
        for ((name, age) in listOf("alpha.mp3" to 3, "alpha.lrc" to 3, "alpha.click" to 3, "beta.wav" to 2, "clip.mp4" to 1, "notes.txt" to 1)) {
            File(music, name).apply { writeBytes(byteArrayOf(1, 2, 3)); setLastModified(now - age * 60_000L) }
        }
        lists = File(app.filesDir, "playlists").apply { mkdirs() }
        // Old holds beta.wav only, so opening it hides alpha.
        File(lists, "Old.json").writeText("""{"listname":"Old","musiclist":["beta.wav"]}""")
    }

    /**
     * Resolved again on each call through the activity's application.
     */
    private fun manager() = EntryPointAccessors.fromApplication(compose.activity.application, PlaylistScreenEntryPoint::class.java).playlistManager()

    private fun waitText(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitGone(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun waitFor(cond: () -> Boolean) = compose.waitUntil(5_000) { cond() }
    /**
     * A playlist name can appear both as a screen tab and as a popup menu item, so these helpers
     * tell the two apart by an isPopup ancestor.
     */
    private fun inPopup(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isPopup()))
    private fun notInPopup(text: String) = compose.onNode(hasText(text) and !hasAnyAncestor(isPopup()))
    /**
     * Opens the 更多 overflow menu and clicks the named item in its popup, then waits for idle.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("更多").performClick()
        inPopup(item).performClick()
        compose.waitForIdle()
    }
    /**
     * Returns null when the playlist file does not exist, otherwise its musiclist in file order,
     * so the waits below can compare whole lists.
     */
    private fun musicList(name: String) = File(lists, "$name.json").takeIf { it.exists() }
        ?.let { JSONObject(it.readText()).getJSONArray("musiclist").let { a -> (0 until a.length()).map(a::getString) } }

    @Test
    fun job2_libraryScanFillsTheAllTab() {
        waitText("alpha")
        compose.onNodeWithText("beta").assertExists()
        // Neither the .mp4 nor the .txt file appears as a row in the all tab.
        assertTrue(compose.onAllNodesWithText("clip").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("notes").fetchSemanticsNodes().isEmpty())
        // Each audio row shows a format label taken from its extension.
        compose.onNodeWithText("MP3").assertExists()
        compose.onNodeWithText("WAV").assertExists()
        // Only alpha has a .lrc beside it, so exactly one row carries 有歌词.
        assertEquals(1, compose.onAllNodesWithContentDescription("有歌词").fetchSemanticsNodes().size)
        // sortBy defaults to modification date: the newer beta comes first.
        assertTrue(compose.onNodeWithText("beta").getUnclippedBoundsInRoot().top < compose.onNodeWithText("alpha").getUnclippedBoundsInRoot().top)
        val m = manager()
        // The video is kept out of the song list and held in its own flow.
        assertEquals(listOf("clip"), m.allVideosFlow.value.map { it.name })
        // Sorted by name: alpha has both a lyric and a click file, beta has neither.
        assertEquals(listOf(true to true, false to false), m.allFilesFlow.value.sortedBy { it.name }.map { it.hasLRC to it.hasClick })
    }

    @Test
    fun job3_searchFiltersAndClosingRestores() {
        waitText("beta")
        compose.onNodeWithContentDescription("搜索").performClick()
        // Typing ALP in upper case still keeps alpha, so the match ignores case.
        compose.onNode(hasSetTextAction()).performTextInput("ALP")
        waitGone("beta")
        compose.onNodeWithText("alpha").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        // A query with no match shows the no-result text instead of rows.
        waitText("未找到匹配结果")
        compose.onNodeWithContentDescription("关闭搜索").performClick()
        // Closing search brings both rows back.
        waitText("beta")
        compose.onNodeWithText("alpha").assertExists()
    }

    @Test
    fun job4_playlistsCreateAddRemoveEditAndPersist() {
        waitText("alpha")
        notInPopup("Old").assertExists() // loaded from files/playlists at start
        menu("新建歌单")
        compose.onNode(hasSetTextAction()).performTextInput("Mix")
        compose.onNodeWithText("创建").performClick()
        waitFor { compose.onAllNodes(hasText("Mix")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("已创建歌单「Mix」", ShadowToast.getTextOfLatestToast())
        // A new playlist is saved at once as Mix.json with an empty musiclist.
        assertEquals(emptyList<String>(), musicList("Mix"))
        menu("新建歌单")
        compose.onNode(hasSetTextAction()).performTextInput("Mix")
        compose.onNodeWithText("创建").performClick()
        // Creating Mix a second time is refused with a toast.
        assertEquals("歌单已存在或名称无效", ShadowToast.getTextOfLatestToast())
        menu("新建歌单")
        compose.onNodeWithText("创建").performClick()
        // Creating with the name field left empty gives the empty-name toast.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())

        // Rows on the all tab: beta (newer), then alpha. Add both to Mix from their row menus.
        for (row in listOf(1, 0)) {
            // Row 1 is alpha and row 0 is beta, so alpha is added first, which fixes the saved
            // order checked below.
            compose.onAllNodesWithContentDescription("歌单操作")[row].performClick()
            inPopup("Mix").performClick()
            compose.waitForIdle()
        }
        // musiclist keeps the order in which songs were added.
        waitFor { musicList("Mix") == listOf("alpha.mp3", "beta.wav") }

        // Clicks the Mix tab rather than a menu item, so the edit menu applies to Mix.
        notInPopup("Mix").performClick()
        compose.waitForIdle()
        menu("编辑歌单")
        compose.onAllNodesWithContentDescription("下移")[0].performClick()
        // Moving the first entry down swaps the two names in the file.
        waitFor { musicList("Mix") == listOf("beta.wav", "alpha.mp3") }
        // After the swap, index 0 is beta, so removing it leaves only alpha.
        compose.onAllNodesWithContentDescription("移除")[0].performClick()
        waitFor { musicList("Mix") == listOf("alpha.mp3") }
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Mix2")
        // Renaming writes Mix2.json with the same list and removes Mix.json.
        compose.onNodeWithText("重命名").performClick()
        waitFor { musicList("Mix2") == listOf("alpha.mp3") }
        assertFalse(File(lists, "Mix.json").exists())
        compose.onNodeWithContentDescription("删除歌单").performClick()
        // Deleting asks for confirmation, and 删除 gives it.
        compose.onNodeWithText("删除").performClick()
        waitFor { !File(lists, "Mix2.json").exists() }
        waitFor { compose.onAllNodes(hasText("Mix2")).fetchSemanticsNodes().isEmpty() }
        // Only Old remains in the manager's playlists flow.
        assertEquals(listOf("Old"), manager().playlistsFlow.value.map { it.name })
    }

    @Test
    fun job4_removeFromThePlaylistTabRowMenu() {
        waitText("alpha")
        notInPopup("Old").performClick()
        // alpha is not in Old, so its disappearance shows the playlist tab is open.
        waitGone("alpha")
        // Only beta is listed, so the single 歌单操作 button belongs to its row.
        compose.onNodeWithContentDescription("歌单操作").performClick()
        inPopup("从当前歌单删除").performClick()
        // Removing the row rewrites Old.json with an empty musiclist, and the tab then shows its
        // empty-list text.
        waitFor { musicList("Old") == emptyList<String>() }
        waitText("当前歌单为空")
    }

    @Test
    fun job5_shareHandsTheJsonToTheChooserAndUploadsAreReloaded() {
        waitText("alpha")
        notInPopup("Old").performClick()
        waitGone("alpha")
        menu("分享歌单")
        // The shadow records the chooser intent instead of launching it.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream is a content Uri under the app's fileprovider authority, the same one the
        // import test uses.
        assertEquals("content", uri.scheme)
        assertEquals("com.alvobex.lrcplayer.fileprovider", uri.authority)
        assertEquals("application/json", send.type)
        // The provider serves the exported file (its bytes are read from the file: Robolectric
        // cannot hand out a provider's file descriptors).
        val exported = File(compose.activity.cacheDir, "Old.json")
        compose.activity.contentResolver.query(uri, null, null, null, null)!!.use { c ->
            assertTrue(c.moveToFirst())
            assertEquals("Old.json", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            // The provider reports the display name and a size equal to the exported file's
            // length.
            assertEquals(exported.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        val json = JSONObject(exported.readText())
        assertEquals("Old", json.getString("listname"))
        assertEquals("beta.wav", json.getJSONArray("musiclist").getString(0))

        File(lists, "Up.json").writeText("""{"listname":"Up","musiclist":["alpha.mp3"]}""")
        // A file dropped into files/playlists appears after reloadPlaylists, with no restart.
        manager().reloadPlaylists()
        waitText("Up")
    }

    @Test
    fun job6_importCopiesDocumentsIntoTheMusicFolder() {
        waitText("alpha")
        val app = compose.activity.application
        // The files under in are never written; only their names and content Uris are used.
        val inDir = File(app.cacheDir, "in").apply { mkdirs() }
        // Names come from the provider's query; the bytes stand in for the document provider's stream.
        val uris = listOf("delta.mp3", "alpha.mp3").map { name ->
            FileProvider.getUriForFile(app, "com.alvobex.lrcplayer.fileprovider", File(inDir, name))
                .also { shadowOf(app.contentResolver).registerInputStreamSupplier(it) { name.byteInputStream() } }
        }
        // 导入本机文件 starts an ACTION_OPEN_DOCUMENT request for a result, which the shadow records.
        menu("导入本机文件")
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val result = Intent().apply {
            // Both documents are returned through ClipData, as for a multiple selection.
            clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        }
        // Hands the result back to the activity as if the picker had returned it.
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitText("delta")
        waitText("alpha-1")
        assertEquals("delta.mp3", File(music, "delta.mp3").readText())
        // alpha.mp3 already exists, so the import is saved as alpha-1.mp3. Each copy holds its
        // stream's bytes, which are its own file name.
        assertEquals("alpha.mp3", File(music, "alpha-1.mp3").readText())
        // The original three-byte alpha.mp3 is left unchanged.
        assertEquals(3, File(music, "alpha.mp3").length())
        // The toast counts both imported documents.
        waitFor { ShadowToast.getTextOfLatestToast() == "已导入 2 个文件" }
    }
}
