/*
 * Robolectric tests that check PlaylistManager and importToMusicDir against real files in the
 * app's music root and in the playlists folder under filesDir. Each test first writes the files it
 * needs. It then calls manager(), which creates the manager over a fresh preferences file and
 * blocks until the first scan publishes allSongsFlow. Files written before that call are therefore
 * part of the first scan. Assertions read either the manager's flows or the JSON files on disk, so
 * they check both the in-memory state and the saved state.
 */
package com.alvobex.lrcplayer.playlist

import android.app.Application
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.SortBy
import com.alvobex.lrcplayer.filemanager.importToMusicDir
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Song
import com.alvobex.lrcplayer.utils.StoragePaths
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules jobs 2-6 rest on: scan pairing and sorting, playlist JSON, names, moves, import names. */
@RunWith(RobolectricTestRunner::class)
class PlaylistRulesTest {
    @get:Rule
    val host = HostRule()

    /** FileProvider keeps its roots from the first test's data dir; each Robolectric test has its own. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * A getter, so every access asks ApplicationProvider again; music is lazy and so is resolved
     * once per test instance.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val music: File by lazy { StoragePaths.getAppMusicRoot(app) }
    /**
     * mkdirs runs on every access, so the folder exists before a test writes a playlist file into
     * it.
     */
    private val lists: File get() = File(app.filesDir, "playlists").apply { mkdirs() }

    /**
     * Polls every 20 ms. Once 5 s have passed, check throws an IllegalStateException naming what
     * was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
        }
    }

    /** A manager over a fresh config whose stored sortBy is [storedSortBy], after its first scan. */
    private fun manager(storedSortBy: Int = 0): Pair<PlaylistManager, ConfigManager> {
        // nanoTime gives each call its own preferences file, so a second manager in the same test
        // starts from a fresh config while still sharing the playlists folder.
        val file = File(app.filesDir, "cfg-${System.nanoTime()}.preferences_pb")
        val store = PreferenceDataStoreFactory.create { file }
        // The sort setting is on disk before ConfigManager is built, so it can only reach the
        // manager through the config's start-up load.
        runBlocking { store.edit { it[intPreferencesKey("sortBy")] = storedSortBy } }
        val config = ConfigManager(store)
        val m = PlaylistManager(app, config)
        waitFor("first scan") { m.allSongsFlow.value != null }
        return m to config
    }

    /**
     * Each file's text is its own name, so later reads can tell an existing file from an imported
     * one. ageMin moves the modification time back by that many minutes; for example, 30 gives
     * 1,800,000 ms earlier.
     */
    private fun write(name: String, ageMin: Int = 0) = File(music, name).apply {
        writeText(name); setLastModified(System.currentTimeMillis() - ageMin * 60_000L)
    }

    /**
     * Returns the musiclist array of <name>.json as strings, in the order they are saved on disk.
     */
    private fun musicList(name: String) = JSONObject(File(lists, "$name.json").readText()).getJSONArray("musiclist")
        .let { a -> (0 until a.length()).map(a::getString) }

    /**
     * Every call builds a new Song, which the removal test relies on to get an object for the same
     * file that is not the stored entry.
     */
    private fun song(name: String) = Song(title = name.substringBeforeLast('.'), url = Uri.fromFile(File(music, name)), isExists = true)

    @Test
    fun scanPairsCompanionsByExactBaseNameAndSortsByTheSetting() {
        // Song.MP3 is 30 min old, zeta.m4a 1 min and Alpha.wav 10 min. Newest first is therefore
        // zeta, Alpha, Song. Song.lrc matches Song.MP3's base name exactly, while song.click does
        // not.
        write("Song.MP3", 30); write("Song.lrc"); write("song.click")
        write("zeta.m4a", 1); write("zeta.click")
        write("Alpha.wav", 10)
        // movie.MKV belongs in the video list. readme, x.txt and the directory sub.mp3 (with the
        // file inside it) should appear in neither list.
        write("movie.MKV"); write("readme"); write("x.txt")
        File(music, "sub.mp3").mkdirs(); File(music, "sub.mp3/inner.mp3").writeText("x")

        // The stored FileName order applies even though the config loads after the manager starts.
        val (m, config) = manager(storedSortBy = 1)
        waitFor("file-name order") { m.allFilesFlow.value.map { it.name } == listOf("Alpha", "Song", "zeta") }
        val byName = m.allFilesFlow.value.associateBy { it.name }
        // The extension is kept in lower case even though the file is Song.MP3.
        assertEquals("mp3", byName.getValue("Song").type)
        assertTrue(byName.getValue("Song").hasLRC)
        assertFalse(byName.getValue("Song").hasClick) // song.click differs in case
        assertTrue(byName.getValue("zeta").hasClick)
        assertFalse(byName.getValue("zeta").hasLRC)
        assertEquals(listOf("movie"), m.allVideosFlow.value.map { it.name })
        assertEquals(listOf("Alpha", "Song", "zeta"), m.allSongsFlow.value!!.songs.map { it.title })

        // Changing the setting re-sorts: newest first.
        config.setSortBy(SortBy.ModificationDate)
        waitFor("date order") { m.allFilesFlow.value.map { it.name } == listOf("zeta", "Alpha", "Song") }
    }

    @Test
    fun playlistJsonIsLoadedSavedExportedAndImported() {
        write("Song.MP3")
        // nameless.json has no listname, so its name comes from the file name. gone.mp3 is not in
        // the music root, so that entry loads with isExists false. broken.json and the .txt file
        // must not produce playlists.
        File(lists, "nameless.json").writeText("""{"musiclist":["Song.MP3","gone.mp3"]}""")
        File(lists, "broken.json").writeText("not json")
        File(lists, "ignored.txt").writeText("""{"listname":"T","musiclist":[]}""")
        val (m, _) = manager()

        val loaded = m.playlistsFlow.value
        assertEquals(listOf("nameless"), loaded.map { it.name })
        assertEquals(listOf("Song" to true, "gone" to false), loaded[0].songs.map { it.title to it.isExists })

        // The slash in the name becomes an underscore in the file name (a_b.json). The file is
        // written at once with an empty musiclist.
        val p = m.createPlaylist("a/b")!!
        assertEquals(emptyList<String>(), musicList("a_b"))
        m.addSong(p, song("Song.MP3"))
        // A song whose file does not exist is still saved by its file name.
        m.addSong(p, song("missing.mp3"))
        assertEquals(listOf("Song.MP3", "missing.mp3"), musicList("a_b"))
        // Index 1 because the new playlist comes after the one loaded from disk.
        assertEquals(listOf(true, false), m.playlistsFlow.value[1].songs.map { it.isExists })
        val saved = JSONObject(File(lists, "a_b.json").readText())
        assertEquals("a/b", saved.getString("listname"))

        // The export goes to cacheDir with exactly the JSON that was saved.
        val exported = m.exportPlaylistToJSON(m.playlistsFlow.value[1])!!
        assertEquals(app.cacheDir, exported.parentFile)
        assertEquals(saved.toString(), JSONObject(exported.readText()).toString())

        // An exported list comes back as the playlist it replaces; an empty listname is refused.
        val (again, index) = m.importPlaylistFromJSON(Uri.fromFile(exported))
        // Index 1 is the position of the playlist with the same listname, so the import replaces
        // it instead of adding a third.
        assertEquals("a/b" to 1, again!!.name to index)
        assertEquals(listOf("Song", "missing"), again.songs.map { it.title })
        val bad = File(app.cacheDir, "bad.json").apply { writeText("""{"listname":"","musiclist":["x.mp3"]}""") }
        assertEquals(null to null, m.importPlaylistFromJSON(Uri.fromFile(bad)))

        // A fresh manager (the next start) reads both back.
        val (next, _) = manager()
        // Both the loaded file and the saved one are read again from the playlists folder.
        assertEquals(setOf("nameless", "a/b"), next.playlistsFlow.value.map { it.name }.toSet())
    }

    @Test
    fun playlistNamesMustBeNonEmptyAndUnique() {
        val (m, _) = manager()
        // Names are trimmed before they are checked. A blank name is refused, and so is a name
        // already in use.
        assertNull(m.createPlaylist("   "))
        val mix = m.createPlaylist("  Mix ")!!
        assertEquals("Mix", mix.name)
        assertNull(m.createPlaylist("Mix"))
        val other = m.createPlaylist("Other")!!

        // Refused renames leave the playlist's file as it was.
        assertFalse(m.renamePlaylist(mix, " "))
        assertFalse(m.renamePlaylist(mix, "Other"))
        assertTrue(File(lists, "Mix.json").exists())
        // A rename moves the JSON file to the trimmed new name.
        assertTrue(m.renamePlaylist(mix, "Mix2 "))
        assertFalse(File(lists, "Mix.json").exists())
        assertTrue(File(lists, "Mix2.json").exists())
        assertTrue(m.renamePlaylist(mix, "Mix2")) // its own name is no clash
        assertEquals(listOf("Mix2", "Other"), m.playlistsFlow.value.map { it.name })

        // Deleting removes both the file and the entry in the flow.
        m.deletePlaylist(other)
        assertFalse(File(lists, "Other.json").exists())
        assertEquals(listOf("Mix2"), m.playlistsFlow.value.map { it.name })
    }

    @Test
    fun movesAreClampedAndRemovalsMatchByIdOrTitle() {
        val (m, _) = manager()
        val p = m.createPlaylist("P")!!
        listOf("s0.mp3", "s1.mp3", "s2.mp3").forEach { m.addSong(p, song(it)) }
        // The target index 9 is clamped to the last index, 2, so s0 ends up at the end. The call
        // below clamps -4 to 0, which moves s0 back to the front.
        m.moveSong(p, 0, 9)
        assertEquals(listOf("s1.mp3", "s2.mp3", "s0.mp3"), musicList("P"))
        m.moveSong(p, 2, -4)
        assertEquals(listOf("s0.mp3", "s1.mp3", "s2.mp3"), musicList("P"))
        m.moveSong(p, 3, 0) // no such song: nothing moves
        assertEquals(listOf("s0.mp3", "s1.mp3", "s2.mp3"), musicList("P"))

        // Taken from the flow so that it carries the id stored with the playlist entry.
        val s1 = m.playlistsFlow.value[0].songs[1]
        m.removeSong(p, s1)
        assertEquals(listOf("s0.mp3", "s2.mp3"), musicList("P"))
        m.removeSong(p, song("s2.mp3")) // the same file under another id is not removed
        assertEquals(listOf("s0.mp3", "s2.mp3"), musicList("P"))
        // This FileInfo points into cacheDir and not the music root, yet the entry is still
        // removed. Its name, s2, matches the entry even though the path does not.
        m.removeFileFromPlaylist(FileInfo(name = "s2", type = "mp3", filePath = Uri.fromFile(File(app.cacheDir, "s2.mp3"))), p)
        assertEquals(listOf("s0.mp3"), musicList("P"))
    }

    @Test
    fun importNamesClashesWithDashNumbersAndReportsFailures() {
        // song.mp3 and song-1.mp3 already exist, so the imported song.mp3 must go to song-2.mp3.
        // The existing notes file has no extension, so its clash becomes notes-1.
        write("song.mp3"); write("song-1.mp3"); write("notes")
        val src = File(app.cacheDir, "src").apply { mkdirs() }
        // Names come from the provider's query; the bytes stand in for a document provider's stream
        // (Robolectric cannot hand out a provider's file descriptors).
        fun uri(name: String, body: String?) = FileProvider.getUriForFile(app, "com.alvobex.lrcplayer.fileprovider", File(src, name))
            .also { if (body != null) shadowOf(app.contentResolver).registerInputStreamSupplier(it) { body.byteInputStream() } }
        // importToMusicDir is called inside runBlocking so the test waits for the whole import to
        // finish.
        val result = runBlocking {
            importToMusicDir(app, listOf(uri("song.mp3", "new"), uri("notes", "n"), uri("fresh.wav", "f"), uri("lost.mp3", null)))
        }
        assertEquals(listOf("song-2.mp3", "notes-1", "fresh.wav"), result.success.map { it.name })
        assertEquals("new", File(music, "song-2.mp3").readText())
        // The existing file keeps its own text: the import added a new file and overwrote nothing.
        assertEquals("song.mp3", File(music, "song.mp3").readText())
        assertEquals(1, result.failures.size)
        assertTrue(result.failures[0].first.toString().endsWith("lost.mp3"))
        // A failed import leaves no file behind.
        assertFalse(File(music, "lost.mp3").exists())
    }
}
