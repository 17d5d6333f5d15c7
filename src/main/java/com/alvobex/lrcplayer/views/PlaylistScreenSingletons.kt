/*
 * Keeps the playlist menu's labels and icons as lambdas in object fields, so every caller reuses
 * the same function instance instead of creating a new lambda on each recomposition. The texts and
 * icons come in pairs, each pair named after one menu action, and all of them are drawn in
 * lrcTextPrimary.
 */
package com.alvobex.lrcplayer.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary

/**
 * 歌单主页菜单与对话框共用的文字和图标，只创建一次。
 */
internal object PlaylistScreenSingletons {
    /**
     * Every icon passes null as its content description, so it is decorative, and the paired text
     * is what accessibility services read for the item.
     */
    val addFileText: @Composable () -> Unit = { Text("导入本机文件", color = lrcTextPrimary) }
    val addFileIcon: @Composable () -> Unit = { Icon(Icons.Default.FolderOpen, null, tint = lrcTextPrimary) }
    val wifiImportText: @Composable () -> Unit = { Text("WiFi传歌", color = lrcTextPrimary) }
    val wifiImportIcon: @Composable () -> Unit = { Icon(Icons.Default.Wifi, null, tint = lrcTextPrimary) }
    val editPlaylistText: @Composable () -> Unit = { Text("编辑歌单", color = lrcTextPrimary) }
    val editPlaylistIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, null, tint = lrcTextPrimary) }
    val createPlaylistText: @Composable () -> Unit = { Text("新建歌单", color = lrcTextPrimary) }
    val createPlaylistIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, null, tint = lrcTextPrimary) }
    val sharePlaylistText: @Composable () -> Unit = { Text("分享歌单", color = lrcTextPrimary) }
    val sharePlaylistIcon: @Composable () -> Unit = { Icon(Icons.Default.Share, null, tint = lrcTextPrimary) }
    val logsText: @Composable () -> Unit = { Text("日志", color = lrcTextPrimary) }
    val logsIcon: @Composable () -> Unit = { Icon(Icons.Default.Description, null, tint = lrcTextPrimary) }
    val remoteLyricText: @Composable () -> Unit = { Text("网页歌词同步", color = lrcTextPrimary) }
    val remoteLyricIcon: @Composable () -> Unit = { Icon(Icons.Default.Lyrics, null, tint = lrcTextPrimary) }
    val settingsText: @Composable () -> Unit = { Text("设置", color = lrcTextPrimary) }
    val settingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings, null, tint = lrcTextPrimary) }
    /**
     * Its RowScope receiver matches a button's content slot. With no colour set, this text takes
     * the surrounding content colour, unlike the menu entries above.
     */
    val newPlaylistConfirmText: @Composable RowScope.() -> Unit = { Text("创建") }
}
