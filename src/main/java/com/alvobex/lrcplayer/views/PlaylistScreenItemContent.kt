package com.alvobex.lrcplayer.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist

/**
 * Captures one playlist row's values and forwards them, plus the composer and flags supplied at
 * call time, to playlistItemContent, so the row can be handed over as a composable block.
 */
private class PlaylistScreenItemContent(
    private val playlistIndex: Int,
    private val playlists: List<Playlist>,
    private val name: String,
    private val path: String,
    private val info: FileInfo,
    private val position: Int,
    private val onSelect: (FileInfo) -> Unit,
    private val items: List<FileInfo>,
    private val onAddToPlaylist: (FileInfo, Playlist) -> Unit,
    private val onRemoveFromPlaylist: (FileInfo) -> Unit,
    private val changed: Int
) : (Composer?, Int) -> Unit {
    /**
     * Runs the row with the composer and flags given at call time, plus the values captured when
     * the instance was made.
     */
    override fun invoke(composer: Composer?, flags: Int)= playlistItemContent(playlistIndex, playlists, name, path, info, position, onSelect, items, onAddToPlaylist, onRemoveFromPlaylist, changed, composer, flags)
}

/**
 * Draws one SongRow with the composer handed in: row number position + 1 in the tab of playlist
 * playlistIndex, shown under name when given. onSelect plays, onAddToPlaylist adds to a playlist,
 * onRemoveFromPlaylist removes from this one. path, items and changed are carried along but not
 * needed for the row.
 */
internal fun playlistItemContent(
    playlistIndex: Int,
    playlists: List<Playlist>,
    name: String,
    path: String,
    info: FileInfo,
    position: Int,
    onSelect: (FileInfo) -> Unit,
    items: List<FileInfo>,
    onAddToPlaylist: (FileInfo, Playlist) -> Unit,
    onRemoveFromPlaylist: (FileInfo) -> Unit,
    changed: Int,
    composer: Composer?,
    flags: Int,
) {
    // An empty name keeps info's own name, while any other name replaces it on a copy. onClick
    // still receives the original info. The row is never marked current, and a null composer draws
    // nothing.
    val row: @Composable () -> Unit = {
        SongRow(
            index = position + 1,
            info = if (name.isNotEmpty()) info.copy(name = name) else info,
            isCurrent = false,
            onClick = { onSelect(info) },
            playlists = playlists,
            currentPlaylistIndex = playlistIndex,
            onAddToPlaylist = onAddToPlaylist,
            onRemoveFromPlaylist = onRemoveFromPlaylist,
        )
    }
    // A composable lambda is compiled to a (Composer, Int) function; it is run with the caller's
    // composer here.
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    (row as (Composer, Int) -> Unit).invoke(composer ?: return, flags)
}
