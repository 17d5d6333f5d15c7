package com.alvobex.lrcplayer.views

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist

/**
 * Wraps every value buildPlaylistList needs so the list content can be passed as a LazyListScope
 * block; each call just forwards the captured values with the given scope.
 */
private class PlaylistScreenLazyListLambda(
    private val items: List<FileInfo>,
    private val info: FileInfo,
    private val index: Int,
    private val selectedIndex: Int,
    private val onSelect: (FileInfo) -> Unit,
    private val playlists: List<Playlist>,
    private val onAction: (FileInfo, Playlist) -> Unit,
    private val onClick: (FileInfo) -> Unit
) : Function1<LazyListScope, Unit> {
    @Override
    override fun invoke(scope: LazyListScope) = buildPlaylistList(items, info, index, selectedIndex, onSelect, playlists, onAction, onClick, scope)
}

/**
 * Adds one row per file; info is the current music and selectedIndex its tab, so the row of info
 * is highlighted only on tab index. onAction adds to a playlist, onClick removes from this one.
 */
internal fun buildPlaylistList(
    items: List<FileInfo>,
    info: FileInfo,
    index: Int,
    selectedIndex: Int,
    onSelect: (FileInfo) -> Unit,
    playlists: List<Playlist>,
    onAction: (FileInfo, Playlist) -> Unit,
    onClick: (FileInfo) -> Unit,
    scope: LazyListScope,
) {
    scope.itemsIndexed(items, key = { _, item -> item.filePath.toString() }) { position, item ->
        SongRow(
            index = position + 1,
            info = item,
            isCurrent = item == info && selectedIndex == index,
            onClick = { onSelect(item) },
            playlists = playlists,
            currentPlaylistIndex = index,
            onAddToPlaylist = onAction,
            onRemoveFromPlaylist = onClick,
        )
    }
}
