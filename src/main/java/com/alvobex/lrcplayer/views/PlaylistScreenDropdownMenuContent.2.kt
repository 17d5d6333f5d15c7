package com.alvobex.lrcplayer.views

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

/**
 * Holds the screen's shared state handles so the menu content can be passed as a composable
 * lambda; every flag it flips is owned by the caller.
 */
private class PlaylistScreenDropdownMenuContent(
    private val menuExpanded: MutableState<Boolean>,
    private val pickFiles: () -> Unit,
    private val showWiFi: MutableState<Boolean>,
    private val viewModel: PlaylistViewModel,
    private val ctx: Context,
    private val showLogs: MutableState<Boolean>,
    private val showRemoteLyric: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val editPlaylist: MutableState<PlaylistInfo?>,
    private val newPlaylistName: MutableState<String?>,
    private val showNewPlaylist: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Visibility follows menuExpanded alone, so tapping outside must reset it to false or the
        // menu stays open.
        DropdownMenu(
            expanded = menuExpanded.value,
            onDismissRequest = { menuExpanded.value = false },
            modifier = Modifier.background(lrcPanelBackgroundHigh),
            content = DropdownMenuItems(pickFiles, showWiFi, viewModel, ctx, showLogs, showRemoteLyric, showSettings, menuExpanded, editPlaylist, newPlaylistName, showNewPlaylist),
        )
    }
}
