package com.alvobex.lrcplayer.views

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Holds the dialog and menu states the overflow menu writes to; each handler closes the menu
 * first, then opens its dialog or runs its action.
 */
private class PlaylistScreenDropdownMenuContent(
    private val pickFiles: () -> Unit,
    private val showWiFi: MutableState<Boolean>,
    private val viewModel: PlaylistViewModel,
    private val ctx: Context,
    private val showLogs: MutableState<Boolean>,
    private val showRemoteLyric: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val menuExpanded: MutableState<Boolean>,
    private val editPlaylist: MutableState<PlaylistInfo?>,
    private val newPlaylistName: MutableState<String>,
    private val showNewPlaylist: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // Item order here is the order shown in the menu; each text and icon comes from the shared
        // singletons instead of being built per item.
        DropdownMenuItem(text = PlaylistScreenSingletons.addFileText, onClick = ::onAddFile, leadingIcon = PlaylistScreenSingletons.addFileIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.wifiImportText, onClick = ::onWifiImport, leadingIcon = PlaylistScreenSingletons.wifiImportIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.editPlaylistText, onClick = ::onEditPlaylist, leadingIcon = PlaylistScreenSingletons.editPlaylistIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.createPlaylistText, onClick = ::onCreatePlaylist, leadingIcon = PlaylistScreenSingletons.createPlaylistIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.sharePlaylistText, onClick = ::onSharePlaylist, leadingIcon = PlaylistScreenSingletons.sharePlaylistIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.logsText, onClick = ::onOpenLogs, leadingIcon = PlaylistScreenSingletons.logsIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.remoteLyricText, onClick = ::onOpenRemoteLyric, leadingIcon = PlaylistScreenSingletons.remoteLyricIcon, )
        DropdownMenuItem(text = PlaylistScreenSingletons.settingsText, onClick = ::onOpenSettings, leadingIcon = PlaylistScreenSingletons.settingsIcon, )
    }

    /**
     * 方法: 添加文件
     */
    private fun onAddFile() {
        // Closed before the picker starts so the menu is not still open when control returns.
        menuExpanded.value = false
        pickFiles()
    }

    /**
     * 方法: WiFi文件服务 打开WiFi文件服务弹窗
     */
    private fun onWifiImport() {
        menuExpanded.value = false
        showWiFi.value = true
    }

    /**
     * 方法: 编辑歌单 打开编辑歌单弹窗
     */
    private fun onEditPlaylist() {
        menuExpanded.value = false
        // Editing and sharing both act on currentPlaylistForShare; when it returns null, only a
        // hint is shown and no dialog opens.
        val pl = viewModel.currentPlaylistForShare()
        if (pl != null) {
            // A non-null value here is what opens the edit dialog; setting it back to null is left
            // to the dialog.
            editPlaylist.value = PlaylistInfo(pl)
        } else {
            Toast.makeText(ctx, "请先切到要编辑的歌单", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 方法: 创建歌单 -弹出创建歌单弹窗
     */
    private fun onCreatePlaylist() {
        menuExpanded.value = false
        // Cleared on each open, so an earlier unsaved name does not reappear in the create dialog.
        newPlaylistName.value = ""
        showNewPlaylist.value = true
    }

    /**
     * 方法: 分享歌单
     */
    private fun onSharePlaylist() {
        menuExpanded.value = false
        val pl = viewModel.currentPlaylistForShare()
        if (pl != null) {
            // The view model goes along so the share step can read from it along with the
            // playlist.
            sharePlaylist(ctx, pl,viewModel)
        } else {
            Toast.makeText(ctx, "请先切到要分享的歌单", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 方法: 打开日志页面
     */
    private fun onOpenLogs() {
        menuExpanded.value = false
        showLogs.value = true
    }

    /**
     * 方法: 打开远程歌词配置
     */
    private fun onOpenRemoteLyric() {
        menuExpanded.value = false
        showRemoteLyric.value = true
    }

    /**
     * 方法: 打开设置页面
     */
    private fun onOpenSettings() {
        menuExpanded.value = false
        showSettings.value = true
    }
}
