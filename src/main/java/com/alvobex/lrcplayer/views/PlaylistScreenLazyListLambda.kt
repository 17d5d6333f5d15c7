package com.alvobex.lrcplayer.views

import androidx.compose.foundation.lazy.LazyListScope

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
