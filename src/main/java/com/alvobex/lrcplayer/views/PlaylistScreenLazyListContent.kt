/*
 * Fills a lazy list with one song row per file. The rows can be added by calling buildPlaylistList
 * directly, or through a class that stores the same arguments and is itself a function from
 * LazyListScope to Unit, so it can be passed where list content is expected.
 */
package com.alvobex.lrcplayer.views

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist

/**
 * The class stores every argument of buildPlaylistList except the scope, which arrives at invoke
 * time.
 */
private class PlaylistScreenLazyListContent(
    private val items: List<FileInfo>,
    private val currentMusic: FileInfo,
    private val playlistIndex: Int,
    private val currentMusicTab: Int,
    private val onSelect: (FileInfo) -> Unit,
    private val playlists: List<Playlist>,
    private val onAddToPlaylist: (FileInfo, Playlist) -> Unit,
    private val onRemoveFromPlaylist: (FileInfo) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * invoke only forwards the stored arguments and adds the receiving scope last.
     */
    override fun invoke(scope: LazyListScope) = buildPlaylistList(items, currentMusic, playlistIndex, currentMusicTab, onSelect, playlists, onAddToPlaylist, onRemoveFromPlaylist, scope)
}

/**
 * Adds one row per file; currentMusicTab is the tab of currentMusic, so the row of currentMusic
 * is highlighted only on tab playlistIndex. onAddToPlaylist adds to a playlist,
 * onRemoveFromPlaylist removes from this one.
 */
internal fun buildPlaylistList(
    items: List<FileInfo>,
    currentMusic: FileInfo,
    playlistIndex: Int,
    currentMusicTab: Int,
    onSelect: (FileInfo) -> Unit,
    playlists: List<Playlist>,
    onAddToPlaylist: (FileInfo, Playlist) -> Unit,
    onRemoveFromPlaylist: (FileInfo) -> Unit,
    scope: LazyListScope,
) {
    // Each row is keyed by its file path string, and Compose lazy lists throw on duplicate keys,
    // so items must not hold the same path twice. Row numbers are 1-based: the file at position 0
    // shows 1.
    scope.itemsIndexed(items, key = { _, item -> item.filePath.toString() }) { position, item ->
        SongRow(
            index = position + 1,
            info = item,
            isCurrent = item == currentMusic && currentMusicTab == playlistIndex,
            onClick = { onSelect(item) },
            playlists = playlists,
            currentPlaylistIndex = playlistIndex,
            onAddToPlaylist = onAddToPlaylist,
            onRemoveFromPlaylist = onRemoveFromPlaylist,
        )
    }
}
