/*
 * Backs the playlist screen by holding the selected tab and the search state as flows and
 * combining them with the manager's playlists and file list into the visible rows. Edits to
 * playlists are passed to PlaylistManager, and taps are passed to PlayContext for playback. Tab -1
 * stands for the all-files view, and values from 0 up index into playlists. Songs become FileInfo
 * rows by checking the disk for sibling .lrc and .click files.
 */
package com.alvobex.lrcplayer.views

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.filemanager.importToMusicDir
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.MusicSourceType
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.models.Playlist
import com.alvobex.lrcplayer.models.Song
import com.alvobex.lrcplayer.playlist.PlaylistManager
import com.alvobex.lrcplayer.utils.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 歌单列表页面 ViewModel
 */
@HiltViewModel
class PlaylistViewModel @Inject constructor(
    private val playContext: PlayContext,
    private val playlistManager: PlaylistManager,
    private val configManager: ConfigManager,
) : ViewModel() {

    private val tag = "PlaylistViewModel"

    // ========== Search ==========

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchVisible = MutableStateFlow(false)
    val searchVisible: StateFlow<Boolean> = _searchVisible.asStateFlow()

    // ========== Tab ==========

    private val _selectedTab = MutableStateFlow(-1)
    /**
     * Starts at -1, the all-files view; any index outside playlists yields an empty visible list
     * rather than an error.
     */
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    // ========== 数据来源 ==========

    val playlists: StateFlow<List<Playlist>> = playlistManager.playlistsFlow
    val allFiles: StateFlow<List<FileInfo>> = playlistManager.allFilesFlow
    val currentMusic: StateFlow<FileInfo?> = playContext.currentMusic
    val currentMusicTab: StateFlow<Int> = playContext.currentMusicTab
    /**
     * Also an input to visibleFiles, where its value is ignored but each emission still recomputes
     * the list.
     */
    val playStatus: StateFlow<PlayStatus> = playContext.playStatus

    /**
     * 当前 Tab 下应显示的歌曲列表
     */
    val visibleFiles: StateFlow<List<FileInfo>> = combine(
        _selectedTab, _searchQuery, playlists, allFiles, currentMusicTab
    ) { tab, query, lists, all, _ ->

        val files = if (tab == -1) {
            // 全部 Tab — 显示所有文件
            all
        } else {
            // 歌单 Tab — 显示歌单中的文件
            lists.getOrNull(tab)?.songs?.mapNotNull { song -> songToFileInfo(song) } ?: emptyList()
        }

        // 搜索过滤
        val trimmed = query.trim()
        // Only surrounding whitespace is trimmed, so a query of spaces shows everything;
        // visibleFiles is shared eagerly in viewModelScope and holds an empty list until the first
        // combined emission.
        if (trimmed.isEmpty()) {
            files
        } else {
            // Case-insensitive substring match on the display name, e.g. "lo" matches "Hello".
            files.filter { it.name.contains(trimmed, ignoreCase = true) }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ========== Action Functions ==========

    /** 切换 Tab */
    fun setSelectedTab(index: Int) {
        _selectedTab.value = index
        // Mirrors the tab into PlayContext so both sides agree on the current tab.
        playContext.setSelectedTab(index)
    }

    /** 切换搜索栏显示 */
    fun toggleSearch() {
        _searchVisible.value = !_searchVisible.value
        // Hiding the bar also drops the query, so no hidden filter keeps narrowing the list.
        if (!_searchVisible.value) {
            _searchQuery.value = ""
        }
    }

    /** 更新搜索文字 */
    fun setSearchQuery(q: String) {
        _searchQuery.value = q
    }

    /** 清除搜索 */
    fun clearSearch() {
        _searchQuery.value = ""
        _searchVisible.value = false
    }

    /** 点击文件行 — 播放 + 设置来源 Tab */
    fun handleFileTap(file: FileInfo) {
        Logger.i(tag, "Tap: ${file.name}")
        // Records the tab the tap came from before switching songs, so playback knows its source
        // list.
        val tabIndex = _selectedTab.value
        playContext.setSelectedTab(tabIndex)
        playContext.switchToRemoteSong(file, false)
    }

    /** 新建歌单 */
    fun createPlaylist(name: String): Playlist? {
        return playlistManager.createPlaylist(name)
    }

    /** 删除歌单 */
    fun deletePlaylist(playlist: Playlist) {
        playlistManager.deletePlaylist(playlist)
    }

    /** 重命名歌单 */
    fun renamePlaylist(playlist: Playlist, newName: String): Boolean {
        return playlistManager.renamePlaylist(playlist, newName)
    }

    /** 添加歌曲到歌单 */
    fun addSongToPlaylist(song: Song, playlist: Playlist) {
        playlistManager.addSong(playlist, song)
    }

    /** 从歌单中移除单个歌曲 */
    fun removeFileFromPlaylist(file: FileInfo, playlist: Playlist) {
        playlistManager.removeFileFromPlaylist(file, playlist)
    }

    /** 移动歌曲 */
    fun moveSong(playlist: Playlist, from: Int, to: Int) {
        playlistManager.moveSong(playlist, from, to)
    }

    /** 某个歌单 Tab 的歌曲列表（不含搜索过滤） */
    fun filesOf(tab: Int): List<FileInfo> =
        playlists.value.getOrNull(tab)?.songs?.mapNotNull { song -> songToFileInfo(song) } ?: emptyList()

    /** 导入本机文件到音乐目录，然后重新扫描；失败时提示 */
    suspend fun importFiles(context: Context, uris: List<Uri>) {
        // The rescan runs whatever the import result, so successfully copied files show up even if
        // others failed.
        val result = importToMusicDir(context, uris)
        playlistManager.updateAllFiles()
        // If none of the three cases applies, the method returns early and shows no toast.
        val msg = when {
            result.isAllSuccess -> "已导入 ${result.success.size} 个文件"
            result.isAllFailed -> "导入失败：${result.firstFailureReason}"
            result.failures.isNotEmpty() -> "已导入 ${result.success.size} 个，失败 ${result.failures.size} 个：${result.firstFailureReason}"
            else -> return
        }
        // Toast is shown on the main thread because the caller may run this suspend function on
        // another dispatcher.
        withContext(Dispatchers.Main) { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    /** 手动刷新 — 重新扫描所有文件 */
    fun refreshScan() {
        // Tied to viewModelScope, so the rescan is cancelled when the ViewModel is cleared.
        viewModelScope.launch { playlistManager.updateAllFiles() }
    }

    /** 当前 Tab 标题 */
    fun tabTitle(tab: Int): String {
        if (tab == -1) return "全部"
        val pl = playlists.value
        // An index that is no longer valid, e.g. after a playlist was deleted, falls back to "未知".
        return if (tab in 0 until pl.size) pl[tab].name else "未知"
    }

    /** 搜索框占位文字 */
    fun searchPlaceholder(): String {
        // Once text is entered, the tab-specific hint is replaced by a generic one.
        if (_searchQuery.value.length > 0) return "搜索"
        val tab = _selectedTab.value
        if (tab == -1) return "在 全部 中搜索"
        val pl = playlists.value
        return if (tab in 0 until pl.size) "在 ${pl[tab].name} 中搜索" else "搜索文件名"
    }

    /** 当前歌单（如果有） */
    fun currentPlaylistForShare(): Playlist? {
        val tab = _selectedTab.value
        // Returns null for the all-files tab (-1) and for stale indexes.
        return if (tab >= 0 && tab < playlists.value.size) playlists.value[tab] else null
    }

    // ========== Helpers ==========

    private fun songToFileInfo(song: Song): FileInfo? {
        return try {
            // A URL without a path yields no row. For a path like /music/a.mp3, type is "mp3" and
            // the LRC and click checks look for /music/a.lrc and /music/a.click.
            val path = song.url.path ?: return null
            val file = File(path)
            FileInfo(
                name = song.title,
                type = file.extension,
                isDirectory = false,
                hasLRC = file.parentFile?.let { File(it, "${file.nameWithoutExtension}.lrc").exists() } ?: false,
                hasClick = file.parentFile?.let { File(it, "${file.nameWithoutExtension}.click").exists() } ?: false,
                filePath = song.url,
                musicSourceType = MusicSourceType.Local,
                modificationDate = file.lastModified(),
                isExists = song.isExists
            )
        } catch (ex: Throwable) {
            // Any failure is logged, and the song is skipped because callers drop null results
            // with mapNotNull.
            Logger.w(tag, "songToFileInfo failed: ${ex.message}")
            null
        }
    }

}
