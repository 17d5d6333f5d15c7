/*
 * Renders one pager page as a composable function object. The page index selects an entry of tabs:
 * -2 yields the remote placeholder, and any other value is treated as a playlist index and passed
 * to TabContent. Every input is a State holder read during composition, so a change to any of them
 * recomposes the page. The callbacks send taps and playlist edits to the view model, and the play
 * callback also shares the showFullPlayer flag.
 */
package com.alvobex.lrcplayer.views

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist
import com.alvobex.lrcplayer.models.Song
import kotlin.collections.getOrNull

private class PlaylistScreenPagerPageContent(
    private val tabs: List<Int>,
    private val viewModel: PlaylistViewModel,
    private val showFullPlayer: MutableState<Boolean>,
    private val playlists: State<List<Playlist>>,
    private val selectedTab: State<Int>,
    private val visibleFiles: State<List<FileInfo>>,
    private val allFiles: State<List<FileInfo>>,
    private val searchQuery: State<String>,
    private val currentMusic: State<FileInfo?>,
    private val currentMusicTab: State<Int>,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override operator fun invoke(pagerScope: PagerScope, page: Int) {
        // Indexing throws if page is outside tabs, so the pager's page count must equal tabs.size.
        val tabMode = tabs[page]
        // -2 marks the remote tab
        if (tabMode == -2) {
            RemoteTabPlaceholder()
        } else {
            // Only the selected tab gets the filtered visibleFiles; every other page keeps the
            // unfiltered allFiles.
            val files = if (tabMode == selectedTab.value) visibleFiles.value else allFiles.value
            TabContent(
                playlistIndex = tabMode,
                files = files,
                searchQuery = searchQuery.value,
                playlistName = viewModel.tabTitle(tabMode),
                currentMusic = currentMusic.value,
                currentMusicTab = currentMusicTab.value,
                onPlay = { viewModel.handleFileTap(it); showFullPlayer.value = true },
                playlists = playlists.value,
                onAddToPlaylist = { file, playlist -> viewModel.addSongToPlaylist(Song(title = file.name, url = file.filePath, isExists = file.isExists), playlist) },
                onRemoveFromPlaylist = { file -> playlists.value.getOrNull(tabMode)?.let { viewModel.removeFileFromPlaylist(file, it) } },
            )
        }
    }
}
