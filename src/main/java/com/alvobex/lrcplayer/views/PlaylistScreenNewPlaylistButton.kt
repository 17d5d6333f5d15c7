/*
 * Confirm button of the new-playlist dialog. It trims the typed name, asks viewModel to create the
 * playlist, then hides the dialog and selects the new tab.
 */
package com.alvobex.lrcplayer.views

import android.content.Context
import android.widget.Toast

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PlaylistScreenNewPlaylistButton(
    private val ctx: Context,
    private val viewModel: PlaylistViewModel,
    private val newPlaylistName: MutableState<String>,
    private val showNewPlaylist: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = ::onCreatePlaylist,
            content = PlaylistScreenSingletons.newPlaylistConfirmText
        )
    }

    /**
     * 方法: 创建新歌单
     */
    private fun onCreatePlaylist() {
        val name = newPlaylistName.value.trim()
        // A name like "  " trims to empty and stops here with a toast.
        if (name.isEmpty()) {
            Toast.makeText(ctx, "请输入歌单名称", Toast.LENGTH_SHORT).show()
            return
        }


        val created = viewModel.createPlaylist(name)
        // null means a duplicate or invalid name, and the dialog stays open.
        if (created != null) {
            showNewPlaylist.value = false
            val idx = viewModel.playlists.value.indexOfFirst { it.id == created.id }
            // An id missing from the list gives -1, and the tab is left unchanged.
            if (idx >= 0) viewModel.setSelectedTab(idx)
        } else {
            Toast.makeText(ctx, "歌单已存在或名称无效", Toast.LENGTH_SHORT).show()
        }
    }
}
