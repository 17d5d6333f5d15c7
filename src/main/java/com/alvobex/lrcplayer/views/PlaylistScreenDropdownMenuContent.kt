/*
 * Builds the playlist screen's overflow menu in two forms: a class that writes straight into
 * caller-owned MutableState flags, and the stateless HomeMenu composable, which forwards clicks to
 * callbacks. In the class, every item handler first clears menuExpanded. It then raises one dialog
 * flag, calls pickFiles, or looks up the current playlist through viewModel for edit and share,
 * showing a toast when there is none. Because the flags are shared holders, the composables that
 * read them react on the next recomposition. HomeMenu lists the same eight items with the same
 * shared texts and icons.
 */
package com.alvobex.lrcplayer.views

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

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
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Visibility depends only on menuExpanded, and a tap outside the menu clears it just as
        // each item handler does.
        DropdownMenu(
            expanded = menuExpanded.value,
            onDismissRequest = { menuExpanded.value = false },
            modifier = Modifier.background(lrcPanelBackgroundHigh),
        ) { Content() }
    }

    @Composable
    fun ColumnScope.Content() {
        // Texts and icons come from PlaylistScreenSingletons, so this list and HomeMenu stay in
        // step. Method references route each click to the private handlers below.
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
        // pickFiles is the caller's callback, so what it launches is decided outside this class.
        menuExpanded.value = false
        pickFiles()
    }

    /**
     * 方法: WiFi文件服务 打开WiFi文件服务弹窗
     */
    private fun onWifiImport() {
        menuExpanded.value = false
        // Only raises the flag; whatever reads showWiFi decides what to display.
        showWiFi.value = true
    }

    /**
     * 方法: 编辑歌单 打开编辑歌单弹窗
     */
    private fun onEditPlaylist() {
        menuExpanded.value = false
        // A null result goes to the toast branch and leaves editPlaylist untouched.
        val pl = viewModel.currentPlaylistForShare()
        if (pl != null) {
            // A non-null editPlaylist is the signal that opens the edit dialog.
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
        // Clears any name left from an earlier attempt, so the dialog's field starts empty.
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
            // The menu is already closed before sharing starts.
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
        // Each remaining handler follows the same close-then-raise-flag pattern.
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

/**
 * 主页右上角菜单：与 [PlaylistScreenDropdownMenuContent] 相同的条目，由回调驱动。
 * 编辑 / 分享歌单的回调为 null 时（"全部" Tab）条目不可用。
 */
@Composable
internal fun HomeMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    onOpenFileSystem: () -> Unit,
    onOpenWiFi: () -> Unit,
    onOpenSettings: () -> Unit,
    onCreatePlaylist: () -> Unit,
    onOpenRemoteLyric: () -> Unit,
    onOpenLogs: () -> Unit,
    onEditPlaylist: (() -> Unit)?,
    onSharePlaylist: (() -> Unit)?,
) {
    // Here expanded and dismissal come from the caller, and no item closes the menu itself, so
    // closing after a click is left to the callbacks.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.background(lrcPanelBackgroundHigh),
    ) {
        DropdownMenuItem(text = PlaylistScreenSingletons.addFileText, onClick = onOpenFileSystem, leadingIcon = PlaylistScreenSingletons.addFileIcon)
        DropdownMenuItem(text = PlaylistScreenSingletons.wifiImportText, onClick = onOpenWiFi, leadingIcon = PlaylistScreenSingletons.wifiImportIcon)
        // A null callback disables the item; the ?.invoke keeps onClick a non-null lambda either
        // way.
        DropdownMenuItem(text = PlaylistScreenSingletons.editPlaylistText, onClick = { onEditPlaylist?.invoke() }, leadingIcon = PlaylistScreenSingletons.editPlaylistIcon, enabled = onEditPlaylist != null)
        DropdownMenuItem(text = PlaylistScreenSingletons.createPlaylistText, onClick = onCreatePlaylist, leadingIcon = PlaylistScreenSingletons.createPlaylistIcon)
        // Disabled in the same way as edit when onSharePlaylist is null.
        DropdownMenuItem(text = PlaylistScreenSingletons.sharePlaylistText, onClick = { onSharePlaylist?.invoke() }, leadingIcon = PlaylistScreenSingletons.sharePlaylistIcon, enabled = onSharePlaylist != null)
        DropdownMenuItem(text = PlaylistScreenSingletons.logsText, onClick = onOpenLogs, leadingIcon = PlaylistScreenSingletons.logsIcon)
        DropdownMenuItem(text = PlaylistScreenSingletons.remoteLyricText, onClick = onOpenRemoteLyric, leadingIcon = PlaylistScreenSingletons.remoteLyricIcon)
        DropdownMenuItem(text = PlaylistScreenSingletons.settingsText, onClick = onOpenSettings, leadingIcon = PlaylistScreenSingletons.settingsIcon)
    }
}
