/*
 * Editing screen for one playlist. PlaylistManager's playlists are collected, and the one with
 * this id is looked up on each recomposition; if none matches, the playlist passed in is shown
 * instead. The name field keeps its own text until the rename button sends it. Each row's arrows
 * move its song one place and the close button removes it. Delete asks for confirmation, deletes
 * the playlist, then calls onBack. Everything sits in a SwipeBackBox that also leads back.
 */
package com.alvobex.lrcplayer.playlist

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvobex.lrcplayer.models.Playlist
import com.alvobex.lrcplayer.ui.theme.lrcBackground
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.components.SwipeBackBox

/**
 * 编辑歌单：重命名、调整顺序、移除歌曲、删除歌单，全部经由 PlaylistManager 保存。
 * The playlist shown is the manager's live copy with the same id, so each edit appears at once.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditPlaylistScreen(
    playlist: Playlist,
    manager: PlaylistManager,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Collected again each time the manager publishes, so the list redraws after each move or
    // removal.
    val playlists by manager.playlistsFlow.collectAsState()
    // Example: between deletePlaylist and the screen closing no playlist has this id, so the given
    // playlist is shown.
    val current = playlists.firstOrNull { it.id == playlist.id } ?: playlist
    // Keyed on the id, so opening another playlist resets the field, while a rename of this one
    // leaves the typed text alone.
    var name by remember(playlist.id) { mutableStateOf(playlist.name) }
    // Not keyed, so it lasts as long as this screen's composition.
    var confirmDelete by remember { mutableStateOf(false) }

    SwipeBackBox(onBack = onBack, modifier = modifier) {
        // The Scaffold's padding keeps the column below the top bar.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = { Text("编辑歌单", color = lrcTextPrimary) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Default.ArrowBack, "返回", tint = lrcTextPrimary)
                        }
                    },
                    actions = {
                        IconButton(onClick = { confirmDelete = true }) {
                            Icon(Icons.Default.Delete, "删除歌单", tint = lrcTextPrimary)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = lrcPanelBackground),
                )
            },
            containerColor = lrcBackground,
        ) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The field takes the width that is left, and the button keeps its natural size.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        label = { Text("歌单名称") },
                    )
                    // current, not the playlist passed in, is renamed, so the manager gets the
                    // latest songs. The field keeps its text whether the rename succeeds or not.
                    TextButton(onClick = {
                        // An empty or taken name is refused by the manager.
                        val ok = manager.renamePlaylist(current, name)
                        Toast.makeText(context, if (ok) "已重命名" else "歌单已存在或名称无效", Toast.LENGTH_SHORT).show()
                    }) { Text("重命名") }
                }
                // weight(1f) gives the list the height left below the name row.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Keyed by song id, so a move reorders rows instead of rebinding them.
                    // LazyColumn needs each key to be unique within the list.
                    itemsIndexed(current.songs, key = { _, song -> song.id }) { index, song ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Numbering starts at 1, and songs whose isExists is false are greyed.
                            Text(
                                text = "${index + 1}. ${song.title}",
                                modifier = Modifier.weight(1f),
                                color = if (song.isExists) lrcTextPrimary else lrcTextSecondary,
                                fontSize = 15.sp,
                                maxLines = 1,
                            )
                            // Disabled on the first row, so moveSong never gets -1 as the target;
                            // index 2 moves to 1.
                            IconButton(onClick = { manager.moveSong(current, index, index - 1) }, enabled = index > 0) {
                                Icon(Icons.Default.ArrowUpward, "上移", tint = lrcTextSecondary)
                            }
                            // Disabled on the last row: with three songs lastIndex is 2, so only
                            // rows 0 and 1 can move down.
                            IconButton(onClick = { manager.moveSong(current, index, index + 1) }, enabled = index < current.songs.lastIndex) {
                                Icon(Icons.Default.ArrowDownward, "下移", tint = lrcTextSecondary)
                            }
                            // Passes the song itself, not its index.
                            IconButton(onClick = { manager.removeSong(current, song) }) {
                                Icon(Icons.Default.Close, "移除", tint = lrcTextSecondary)
                            }
                        }
                    }
                }
            }
        }
        // Sits outside the Scaffold but inside SwipeBackBox, and shows while confirmDelete is set.
        if (confirmDelete) {
            // Confirming closes the dialog, deletes current and leaves through onBack. Dismissing
            // or cancelling only closes the dialog.
            AlertDialog(
                onDismissRequest = { confirmDelete = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmDelete = false
                        manager.deletePlaylist(current)
                        onBack()
                    }) { Text("删除") }
                },
                dismissButton = {
                    TextButton(onClick = { confirmDelete = false }) { Text("取消") }
                },
                title = { Text("删除歌单", color = lrcTextPrimary) },
                text = { Text("确定删除歌单「${current.name}」？", color = lrcTextSecondary) },
                containerColor = lrcPanelBackground,
            )
        }
    }
}
