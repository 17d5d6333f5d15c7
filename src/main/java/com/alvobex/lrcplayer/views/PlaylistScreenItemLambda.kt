package com.alvobex.lrcplayer.views

import androidx.compose.runtime.Composer

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist

/**
 * Captures one playlist row's values and forwards them, plus the composer and flags supplied at
 * call time, to playlistItemContent, so the row can be handed over as a composable block.
 */
private class PlaylistScreenItemLambda(
    private val index: Int,
    private val playlists: List<Playlist>,
    private val name: String,
    private val path: String,
    private val info: FileInfo,
    private val position: Int,
    private val onSelect: (FileInfo) -> Unit,
    private val items: List<FileInfo>,
    private val onAction: (FileInfo, Playlist) -> Unit,
    private val onLongClick: (FileInfo) -> Unit,
    private val changed: Int
) : Function2<Composer?, Int, Unit> {
    @Override
    override fun invoke(composer: Composer?, flags: Int)= playlistItemContent(index, playlists, name, path, info, position, onSelect, items, onAction, onLongClick, changed, composer, flags)
}
