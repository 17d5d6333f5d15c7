/*
 * Keeps the user's playlists as one JSON file per playlist under the app's files directory, and
 * publishes them through StateFlows together with a scan of the music root's audio and video
 * files. On construction, an IO coroutine loads the JSON files and then rescans each time sortBy
 * emits. Each scan rebuilds the file lists, refreshes every stored song's isExists, regenerates
 * the two virtual playlists and posts playlistChanged on the MessageBus. Most edit methods copy
 * the current list, swap in a changed playlist found by id, assign the flow, write that playlist's
 * JSON and post playlistChanged. Songs are stored only by file name and are resolved against the
 * music root whenever a file is read.
 */
package com.alvobex.lrcplayer.playlist

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.PlaylistProvider
import com.alvobex.lrcplayer.context.SortBy
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.MusicSourceType
import com.alvobex.lrcplayer.models.Playlist
import com.alvobex.lrcplayer.models.Song
import com.alvobex.lrcplayer.utils.Logger
import com.alvobex.lrcplayer.utils.MessageBus
import com.alvobex.lrcplayer.utils.MessageType
import com.alvobex.lrcplayer.utils.StoragePaths
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/**
 * Manages playlists (JSON persistence) and a source-of-truth file list (StateFlow).
 */
@Singleton
class PlaylistManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val configManager: ConfigManager
) : PlaylistProvider {

    private val tag = "PlaylistManager"
    /**
     * The SupervisorJob keeps a failure in one launched coroutine (the init collector or a
     * reloadPlaylists run) from cancelling the scope for the others, and all of that work runs on
     * IO threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ====== Source-of-truth lists ======
    private val _playlists = MutableStateFlow<List<Playlist>>(emptyList())
    /**
     * Positions in this list are the tabIndex used by firstExistingFile and the index taken by
     * replacePlaylist and returned by importPlaylistFromJSON.
     */
    val playlistsFlow: StateFlow<List<Playlist>> = _playlists.asStateFlow()

    /** Audio files from the music root scan. */
    private val _allFiles = MutableStateFlow<List<FileInfo>>(emptyList())
    val allFilesFlow: StateFlow<List<FileInfo>> = _allFiles.asStateFlow()

    /** Computed "全部歌曲" playlist. */
    private val _allSongs = MutableStateFlow<Playlist?>(null)
    val allSongsFlow: StateFlow<Playlist?> = _allSongs.asStateFlow()

    /**
     * Video counterpart of _allFiles, filled by the same scan and sorted the same way.
     */
    private val _allVideos = MutableStateFlow<List<FileInfo>>(emptyList())
    val allVideosFlow: StateFlow<List<FileInfo>> = _allVideos.asStateFlow()

    /**
     * Stays null until the first scan completes, as does _allSongs.
     */
    private val _allVideosPlaylist = MutableStateFlow<Playlist?>(null)
    val allVideosPlaylistFlow: StateFlow<Playlist?> = _allVideosPlaylist.asStateFlow()

    // ---- PlaylistProvider sync accessors ----
    override val allFiles: List<FileInfo> get() = _allFiles.value
    override val playlists: List<Playlist> get() = _playlists.value

    init {
        // Load playlists, then scan files.
        scope.launch {
            try {
                // Loading must finish before collection starts, because the first scan's existence
                // refresh returns early when _playlists is empty.
                loadPlaylistsFromJSON()
                // Scans now and again whenever sortBy changes (also when the stored setting is
                // loaded after this start), so the lists always follow the setting.
                configManager.sortBy.collect { updateAllFiles() }
            } catch (e: Throwable) {
                // Once anything here throws, the collector ends, so later sortBy changes no longer
                // trigger scans; direct calls to updateAllFiles still work.
                Logger.e(tag, "Init failed: ${e.message} | ${e.javaClass.simpleName}")
            }
        }
    }

    // ====== PlaylistProvider implementation ======

    override fun firstExistingFile(tabIndex: Int): FileInfo? {
        // A tabIndex of -1 selects the scanned file list; any other value must be a valid playlist
        // index. For example, with 3 playlists a tabIndex of 3 returns null.
        return when {
            tabIndex == -1 -> _allFiles.value.firstOrNull { it.isExists }
            tabIndex in _playlists.value.indices -> {
                val songs = _playlists.value[tabIndex].songs
                // A playlist whose songs all have isExists false yields null; otherwise the first
                // live song is rebuilt as a FileInfo, with its sidecar files probed on disk.
                val first = songs.firstOrNull { it.isExists } ?: return null
                songToFileInfo(first)
            }
            else -> null
        }
    }

    // ====== File scanning ======

    /** Scan the local music root, classify audio/video, build allFiles/allVideos, re-generate
     *  the "全部歌曲" virtual playlist, and emit playlistChanged. */
    suspend fun updateAllFiles(): Unit = withContext(Dispatchers.IO) {
        // A null root leaves every set empty, but the scan still runs to the end, so it publishes
        // empty lists and clears the previous results.
        val musicRoot = StoragePaths.getAppMusicRoot(context)?.let { DocumentFile.fromFile(it) }
        if (musicRoot == null) {
            Logger.w(tag, "music root is null, scanning empty list")
        }

        // Music and video sets hold full file names, while the lrc and click sets hold base names
        // so they can be matched against a media file's base name.
        val existingMusicFileNames = mutableSetOf<String>()
        val existingClickFileNames = mutableSetOf<String>()
        val existingLrcFileNames = mutableSetOf<String>()
        val existingVideoFileNames = mutableSetOf<String>()

        val allFileDocs = mutableListOf<DocumentFile>()

        // Only direct children are scanned, and subdirectories and unnamed entries are skipped.
        musicRoot?.listFiles()?.forEach { f ->
            if (f.isDirectory) return@forEach
            val fileName = f.name ?: return@forEach
            // The extension is lowercased but the base name is not. So "Song.MP3" gives "mp3" and
            // "Song", and it pairs with "Song.lrc" but not with "song.lrc". A name without a dot
            // gets "" and matches no branch.
            val fileExtension = fileName.lowercase().substringAfterLast('.', "")
            val baseName = fileName.substringBeforeLast('.', fileName)

            // The lrc and click branches come first; files with any other extension are ignored.
            when {
                fileExtension == "lrc" -> existingLrcFileNames.add(baseName)
                fileExtension == "click" -> existingClickFileNames.add(baseName)
                fileExtension in AUDIO_EXTS -> {
                    existingMusicFileNames.add(fileName)
                    allFileDocs.add(f)
                }
                fileExtension in VIDEO_EXTS -> {
                    existingVideoFileNames.add(fileName)
                    allFileDocs.add(f)
                }
            }
        }

        // Build FileInfo lists (separate audio/video, with LRC/click lookup and modification date).
        val audioFiles = mutableListOf<FileInfo>()
        val videoFiles = mutableListOf<FileInfo>()

        // This second pass exists because the sidecar sets must be complete before any
        // hasLRC/hasClick is decided; a file listed before its .lrc would otherwise miss it.
        for (f in allFileDocs) {
            val fileName = f.name ?: continue
            val fileExtension = fileName.lowercase().substringAfterLast('.', "")
            val baseName = fileName.substringBeforeLast('.', fileName)
            // The lookup is by base name only, so video files also get hasLRC/hasClick.
            val hasLrc = baseName in existingLrcFileNames
            val hasClick = baseName in existingClickFileNames

            val fileItem = FileInfo(
                name = baseName,
                type = fileExtension,
                isDirectory = false,
                hasLRC = hasLrc,
                hasClick = hasClick,
                filePath = f.uri,
                musicSourceType = MusicSourceType.Local,
                modificationDate = f.lastModified(),
                isExists = f.exists()
            )

            when (fileExtension) {
                in AUDIO_EXTS -> audioFiles.add(fileItem)
                in VIDEO_EXTS -> videoFiles.add(fileItem)
            }
        }

        // Sort by the configured order.
        val currentSortBy = configManager.sortBy.value
        // The value is read at scan time, so a scan triggered by the collector uses the latest
        // setting, not the emitted one.
        sortFileList(audioFiles, currentSortBy)
        sortFileList(videoFiles, currentSortBy)

        // Update playlists' song existence from scan results, then publish.
        updatePlaylistSongsExistence(existingMusicFileNames)

        // _allFiles and _allVideos must be set before the virtual playlists are built, because the
        // generators read these flows; swapping the order would rebuild from the previous scan.
        _allFiles.value = audioFiles
        _allVideos.value = videoFiles

        // Regenerate the virtual playlists.
        _allSongs.value = generateAllPlaylist()
        _allVideosPlaylist.value = generateAllVideosPlaylist()

        _playlists.value = _playlists.value

        // playlistChanged is posted once per scan, after every flow has been assigned.
        MessageBus.publish(MessageType.playlistChanged)
        Logger.i(tag, "Scan done. music=${audioFiles.size}, video=${videoFiles.size}, " +
                "playlists=${_playlists.value.size}")
    }

    /** ModificationDate -> newest first; FileName -> ascending, case-insensitive. */
    private fun sortFileList(list: MutableList<FileInfo>, sortBy: SortBy) {
        when (sortBy) {
            // Both sorts are stable, so equal keys keep scan order. FileName sorting compares base
            // names, giving "Alpha" before "beta".
            SortBy.ModificationDate -> list.sortByDescending { it.modificationDate }
            SortBy.FileName -> list.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER, { it.name }))
        }
    }

    /** Update each playlist's songs' isExists based on the fresh file-name existence set
     *  and per-song file.exists() fallback. */
    private fun updatePlaylistSongsExistence(existingMusicFileNames: Set<String>) {
        // There is nothing to refresh, and no update is issued.
        if (_playlists.value.isEmpty()) return

        // A playlist edit made meanwhile is kept: update runs the check again on the edited list.
        _playlists.update { current ->
            current.map { playlist ->
                val newSongs = playlist.songs.map { song ->
                    val songFileName = File(song.url.path ?: "").name
                    // A song counts as present if its file name is among the scanned audio names,
                    // or else if its own path exists. The name match ignores the directory, and
                    // video songs can only pass through the path check. An empty path gives
                    // File(""), which does not exist.
                    val exists = songFileName in existingMusicFileNames
                            || File(song.url.path ?: "").let { it.exists() }
                    // Unchanged songs keep the same instance; only songs whose flag flips are
                    // copied.
                    if (song.isExists != exists) song.copy(isExists = exists) else song
                }
                playlist.copy(songs = newSongs)
            }
        }
    }

    // ====== Virtual playlists ======

    /** Regenerated whole playlist from scan results. */
    fun generateAllPlaylist(): Playlist {
        // Each song takes its title from the base name and its url from the scanned DocumentFile
        // uri. The result is never placed in _playlists, so it is never saved.
        val songs = _allFiles.value.filter { !it.isDirectory }.map { file ->
            Song(title = file.name, url = file.filePath, isExists = file.isExists)
        }
        return Playlist(name = "全部歌曲", songs = songs)
    }

    /**
     * Same construction as generateAllPlaylist, built from the video list under a fixed name.
     */
    fun generateAllVideosPlaylist(): Playlist {
        val songs = _allVideos.value.filter { !it.isDirectory }.map { file ->
            Song(title = file.name, url = file.filePath, isExists = file.isExists)
        }
        return Playlist(name = "全部视频", songs = songs)
    }

    // ====== Playlist manipulation methods ======

    fun createPlaylist(name: String): Playlist? {
        val trimmedName = name.trim()
        // Names are trimmed first, so " Rock " is stored as "Rock" and a name of only spaces is
        // rejected.
        if (trimmedName.isEmpty()) {
            Logger.w(tag, "createPlaylist: empty name")
            return null
        }
        // Names must be unique.
        if (_playlists.value.any { it.name == trimmedName }) {
            // The comparison is exact, so "Rock" and "rock" can both exist.
            Logger.w(tag, "createPlaylist: duplicate name '$trimmedName'")
            return null
        }
        // New playlists are appended, so they get the last tab index.
        val newPlaylist = Playlist(name = trimmedName, songs = emptyList())
        _playlists.value = _playlists.value + newPlaylist
        // Save errors are only logged, so the playlist stays in memory even if its file was not
        // written.
        savePlaylistToJSON(newPlaylist)
        MessageBus.publish(MessageType.playlistChanged)
        return newPlaylist
    }

    fun deletePlaylist(playlist: Playlist) {
        val current = _playlists.value.toMutableList()
        // Lookup is by id, so a stale copy of the playlist still finds the stored one.
        val index = current.indexOfFirst { it.id == playlist.id }
        if (index < 0) return
        current.removeAt(index)
        _playlists.value = current
        // Delete JSON file
        val jsonFile = jsonFileFor(playlist.name)
        // The delete call's false return is not checked; only thrown exceptions are logged.
        if (jsonFile.exists()) {
            try {
                jsonFile.delete()
            } catch (e: Throwable) {
                Logger.w(tag, "Delete ${jsonFile.name}: ${e.message}")
            }
        }
        MessageBus.publish(MessageType.playlistChanged)
    }

    fun addSong(playlist: Playlist, song: Song) {
        val current = _playlists.value.toMutableList()
        val index = current.indexOfFirst { it.id == playlist.id }
        if (index < 0) return
        // isExists is recomputed from the url path, and a url without a path gives false. The song
        // is appended, and duplicates are allowed.
        val newSong = song.copy(isExists = song.url.path?.let { File(it).exists() } ?: false)
        val updated = current[index].copy(songs = current[index].songs + newSong)
        current[index] = updated
        _playlists.value = current
        savePlaylistToJSON(updated)
        MessageBus.publish(MessageType.playlistChanged)
    }

    fun removeSong(playlist: Playlist, song: Song) {
        val current = _playlists.value.toMutableList()
        val index = current.indexOfFirst { it.id == playlist.id }
        if (index < 0) return
        // Every song with this id is removed; the playlist is saved and the message posted even if
        // none matched.
        val updated = current[index].copy(songs = current[index].songs.filter { it.id != song.id })
        current[index] = updated
        _playlists.value = current
        savePlaylistToJSON(updated)
        MessageBus.publish(MessageType.playlistChanged)
    }

    fun moveSong(playlist: Playlist, fromIndex: Int, toIndex: Int) {
        val current = _playlists.value.toMutableList()
        val index = current.indexOfFirst { it.id == playlist.id }
        if (index < 0) return
        val songs = current[index].songs.toMutableList()
        // An out-of-range fromIndex changes nothing: no save and no message. toIndex is clamped
        // after the removal. With 4 songs, moving 1 to 10 leaves 3 songs, clamps to 3 and appends
        // the song at the end.
        if (fromIndex in songs.indices) {
            val item = songs.removeAt(fromIndex)
            val safeTo = toIndex.coerceIn(0, songs.size)
            songs.add(safeTo, item)
            val updated = current[index].copy(songs = songs)
            current[index] = updated
            _playlists.value = current
            savePlaylistToJSON(updated)
            MessageBus.publish(MessageType.playlistChanged)
        }
    }

    // ====== Cross-playlist operations ======

    /** Remove a file from the specified playlist, matching songs by title. */
    fun removeFileFromPlaylist(file: FileInfo, playlist: Playlist) {
        val current = _playlists.value.toMutableList()
        val index = current.indexOfFirst { it.id == playlist.id }
        if (index < 0) return
        // Songs are matched by title against the file's base name, so every song with that title
        // goes, whatever folder its url points to.
        val updated = current[index].copy(songs = current[index].songs.filter { it.title != file.name })
        current[index] = updated
        _playlists.value = current
        savePlaylistToJSON(updated)
        MessageBus.publish(MessageType.playlistChanged)
    }

    // ====== Playlist rename ======

    /** Rename a playlist. Deletes old JSON file first,
     *  then updates in-memory list, then saves new JSON.
     *  @return true if rename succeeded, false if name empty, duplicate or playlist not found. */
    fun renamePlaylist(playlist: Playlist, newName: String): Boolean {
        val trimmed = newName.trim()
        if (trimmed.isEmpty()) return false

        // Uniqueness check.
        val dup = _playlists.value.any { it.name == trimmed && it.id != playlist.id }
        // The check excludes the playlist itself, so renaming to its current name passes and
        // rewrites its file.
        if (dup) {
            return false
        }

        val current = _playlists.value.toMutableList()
        val index = current.indexOfFirst { it.id == playlist.id }
        if (index < 0) return false

        // Delete old JSON file
        val oldJsonFile = jsonFileFor(current[index].name)
        // The old file is chosen by the stored name and removed before the new one is written. If
        // that save then fails, the playlist exists only in memory until its next save.
        if (oldJsonFile.exists()) {
            try {
                oldJsonFile.delete()
            } catch (e: Throwable) {
                Logger.w(tag, "Delete ${oldJsonFile.name}: ${e.message}")
            }
        }

        // Update in-memory
        val updated = current[index].copy(name = trimmed)
        current[index] = updated
        _playlists.value = current

        // Save with new name
        savePlaylistToJSON(updated)
        MessageBus.publish(MessageType.playlistChanged)
        return true
    }

    /** Replace a playlist at a given in-memory index. */
    fun replacePlaylist(at: Int, with: Playlist) {
        val current = _playlists.value.toMutableList()
        // An out-of-range index is ignored. The new playlist is saved under its own name, and the
        // replaced playlist's file is not deleted, so this matches import's same-name index best.
        if (at !in current.indices) return
        current[at] = with
        _playlists.value = current
        savePlaylistToJSON(with)
        MessageBus.publish(MessageType.playlistChanged)
    }

    // ====== Persistence (JSON, stored in filesDir/playlists/) ======

    /** Directory for playlist JSON files: filesDir/playlists/ */
    private fun playlistsDir(): File = File(context.filesDir, "playlists").apply {
        // The directory is created on demand by every caller; the result of mkdirs is not checked.
        if (!exists()) mkdirs()
    }

    /** JSON file for a given playlist name. */
    private fun jsonFileFor(playlistName: String): File =
        File(playlistsDir(), "${fileNameFor(playlistName)}.json")

    /** Playlist name as a single path component (separators replaced). */
    private fun fileNameFor(playlistName: String): String =
        playlistName.replace(File.separatorChar, '_').replace('/', '_')

    /** Load playlists from JSON files in filesDir/playlists/. */
    fun loadPlaylistsFromJSON() {
        val dir = playlistsDir()
        // A null listing returns without touching _playlists. Playlist order follows listFiles,
        // which is not the creation order.
        val jsonFiles = dir.listFiles { f -> f.isFile && f.extension == "json" } ?: return
        val loaded = mutableListOf<Playlist>()

        // Songs are rebuilt from stored file names against the current music root, not from stored
        // full paths.
        val musicRoot = StoragePaths.getAppMusicRoot(context)
        for (jsonFile in jsonFiles) {
            try {
                val jsonText = jsonFile.readText(Charsets.UTF_8)
                val root = JSONObject(jsonText)
                // A file with no listname falls back to its own file name without the extension.
                val listName = root.optString("listname", jsonFile.nameWithoutExtension)
                val musicListArray = root.optJSONArray("musiclist") ?: JSONArray()
                val songs = mutableListOf<Song>()

                for (i in 0 until musicListArray.length()) {
                    val musicFileName = musicListArray.optString(i, null) ?: continue
                    // Without a music root, the stored name is used as a path relative to the
                    // working directory.
                    val fileOnDisk = if (musicRoot != null) File(musicRoot, musicFileName)
                                     else File(musicFileName)
                    // For example, "Song.mp3" becomes title "Song" with a file uri to
                    // <root>/Song.mp3, and isExists is probed immediately.
                    songs.add(
                        Song(
                            title = musicFileName.substringBeforeLast('.', musicFileName),
                            url = Uri.fromFile(fileOnDisk),
                            isExists = fileOnDisk.exists()
                        )
                    )
                }
                loaded.add(Playlist(name = listName, songs = songs))
            } catch (e: Throwable) {
                // A file that fails to read or parse is skipped, and the rest still load.
                Logger.e(tag, "loadPlaylistsFromJSON: failed for ${jsonFile.name}: ${e.message}")
            }
        }
        // The whole list is replaced, so in-memory playlists that have no file are dropped.
        _playlists.value = loaded
    }

    /** Save a single playlist to its JSON file in filesDir/playlists/. */
    fun savePlaylistToJSON(playlist: Playlist) {
        try {
            // Each song is stored as the file name of its url path, or as its title when the path
            // is null, which is the form loadPlaylistsFromJSON resolves again.
            val musicListArray = JSONArray()
            playlist.songs.forEach { song ->
                musicListArray.put(song.url.path?.let { File(it).name } ?: song.title)
            }
            val root = JSONObject().apply {
                put("listname", playlist.name)
                put("musiclist", musicListArray)
            }
            // Separators in the name become '_', so "a/b" and "a_b" share the file "a_b.json" and
            // the later save overwrites the earlier one.
            val jsonFile = jsonFileFor(playlist.name)
            // The file is overwritten whole, with a two-space indent.
            jsonFile.writeText(root.toString(2), Charsets.UTF_8)
        } catch (e: Throwable) {
            Logger.e(tag, "savePlaylistToJSON failed for ${playlist.name}: ${e.message} | ${e.javaClass.simpleName}")
        }
    }

    /** Export a playlist as a JSON file in the cache directory. */
    fun exportPlaylistToJSON(playlist: Playlist): File? {
        return try {
            // The export uses the same format and sanitized name as the stored file, so
            // importPlaylistFromJSON can read it back; a later export of the same name overwrites
            // it.
            val tmpFile = File(context.cacheDir, "${fileNameFor(playlist.name)}.json")
            val musicListArray = JSONArray()
            playlist.songs.forEach { song ->
                musicListArray.put(song.url.path?.let { File(it).name } ?: song.title)
            }
            val root = JSONObject().apply {
                put("listname", playlist.name)
                put("musiclist", musicListArray)
            }
            tmpFile.writeText(root.toString(2), Charsets.UTF_8)
            tmpFile
        } catch (e: Throwable) {
            Logger.e(tag, "exportPlaylistToJSON failed: ${e.message} | ${e.javaClass.simpleName}")
            null
        }
    }

    /** Import a playlist from a JSON file URI.
     *  Parses {"listname": ..., "musiclist": [...]} and returns the parsed Playlist together with
     *  the index of an existing playlist with the same name (null if none).
     *  Returns Pair(null, null) on error or empty name. */
    fun importPlaylistFromJSON(uri: Uri): Pair<Playlist?, Int?> {
        return try {
            // A resolver that returns no stream gives Pair(null, null).
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: return Pair(null, null)
            val jsonText = inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val root = JSONObject(jsonText)
            val listName = root.optString("listname", "")
            // Unlike loading, a missing or empty listname is rejected here rather than replaced by
            // a default.
            if (listName.isEmpty()) return Pair(null, null)

            val musicListArray = root.optJSONArray("musiclist") ?: JSONArray()
            val musicRoot = StoragePaths.getAppMusicRoot(context)
            val songs = mutableListOf<Song>()

            for (i in 0 until musicListArray.length()) {
                val musicFileName = musicListArray.optString(i, null) ?: continue
                val fileOnDisk = if (musicRoot != null) File(musicRoot, musicFileName)
                                 else File(musicFileName)
                songs.add(
                    Song(
                        title = musicFileName.substringBeforeLast('.', musicFileName),
                        url = Uri.fromFile(fileOnDisk),
                        isExists = fileOnDisk.exists()
                    )
                )
            }

            // Index of an existing playlist with the same name, if any
            val existingIndex = _playlists.value.indexOfFirst { it.name == listName }
            // -1 from indexOfFirst becomes null. Nothing here adds the playlist to _playlists or
            // saves it.
            val replacedIndex = if (existingIndex >= 0) existingIndex else null

            Pair(Playlist(name = listName, songs = songs), replacedIndex)
        } catch (e: Throwable) {
            Logger.e(tag, "importPlaylistFromJSON failed: ${e.message} | ${e.javaClass.simpleName}")
            Pair(null, null)
        }
    }

    /** Reload playlists from JSON files. */
    fun reloadPlaylists() {
        // Runs on the IO scope, and the message is posted only after the list has been replaced.
        // Existence flags come from direct file checks, not from a scan.
        scope.launch {
            loadPlaylistsFromJSON()
            MessageBus.publish(MessageType.playlistChanged)
        }
    }

    // ====== Helpers ======

    /** Convert a Song.url to a FileInfo for PlaylistProvider.firstExistingFile(). */
    private fun songToFileInfo(song: Song): FileInfo {
        // A url with no path gives an empty File. Its parentFile is null, so both sidecar flags
        // become false.
        val filePath = song.url.path ?: ""
        val file = File(filePath)
        // Sidecars are looked up in the song's own directory by exact file name, so
        // /music/Song.mp3 checks /music/Song.click and /music/Song.lrc.
        val hasClick = file.parentFile?.let { File(it, file.nameWithoutExtension + ".click").exists() } ?: false
        val hasLrc = file.parentFile?.let { File(it, file.nameWithoutExtension + ".lrc").exists() } ?: false
        return FileInfo(
            name = song.title,
            type = file.extension,
            isDirectory = false,
            hasLRC = hasLrc,
            hasClick = hasClick,
            filePath = song.url,
            musicSourceType = MusicSourceType.Local,
            isExists = song.isExists
        )
    }

    companion object {
        /**
         * Entries are compared against lowercased extensions; lrc and click files are handled
         * separately in updateAllFiles.
         */
        private val AUDIO_EXTS = setOf("mp3", "aac", "flac", "wav", "m4a")
        private val VIDEO_EXTS = setOf("mp4", "mov", "avi", "mkv", "wmv", "flv", "webm", "m4v")
    }
}
