/*
 * Presents the keyword blacklist held by LyricFilterBlacklistViewModel as a scrollable list, with
 * a floating button that opens an add dialog and a trash icon on each row that opens a delete
 * confirmation. The list is read from the view model's state flow and never edited here. The
 * screen only calls addKeyword or removeKeyword and relies on the flow emitting the new list to
 * redraw. Which dialog is open, and the text being typed, live in remembered local state, so they
 * survive recomposition but are not part of the view model.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvobex.lrcplayer.R
import com.alvobex.lrcplayer.ui.theme.lrcBackground
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.components.SwipeBackBox

/**
 * The back arrow in the top bar and the surrounding SwipeBackBox receive the same onBack, so
 * closing the screen is left to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LyricFilterBlacklistScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: LyricFilterBlacklistViewModel = hiltViewModel()
) {
    // collectAsState with no initial value is the StateFlow form, so the first frame already has
    // the current list and each later emission recomposes the LazyColumn.
    val blacklist by viewModel.blacklist.collectAsState()
    // Only the add dialog is driven by a flag; the delete dialog is driven by pendingDelete being
    // non-null instead.
    var showAddDialog by remember { mutableStateOf(false) }
    // The floating button clears this before opening the dialog, so text from a cancelled add does
    // not reappear in the next one.
    var newKeyword by remember { mutableStateOf("") }
    // Keyword awaiting delete confirmation; null while no confirmation dialog is shown
    var pendingDelete by remember { mutableStateOf<String?>(null) }

    SwipeBackBox(onBack, modifier) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_TITLE,
                            color = lrcTextPrimary
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(
                                painter = painterResource(R.drawable.bi_chevron_left),
                                contentDescription = ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CONTENT_BACK,
                                tint = lrcTextPrimary,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = {
                    newKeyword = ""
                    showAddDialog = true
                }) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CONTENT_ADD
                    )
                }
            },
            containerColor = lrcBackground
        ) { padding ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                // No key is given, so rows are identified by position; equal keywords can sit side
                // by side without a duplicate-key crash, and each row's lambda captures its own
                // keyword for the delete prompt.
                items(blacklist) { keyword ->
                    BlacklistRow(keyword) { pendingDelete = keyword }
                }
            }
        }

        // The dialogs come after the Scaffold, but AlertDialog draws in its own window, so their
        // place in this tree does not affect the list layout. Confirm passes the typed text
        // unchanged to addKeyword, then closes the dialog.
        if (showAddDialog) {
            AlertDialog(
                onDismissRequest = { showAddDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.addKeyword(newKeyword)
                        showAddDialog = false
                    }) {
                        Text(ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CONFIRM)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showAddDialog = false }) {
                        Text(ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CANCEL)
                    }
                },
                title = { Text(ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_ADD_TITLE) },
                text = {
                    OutlinedTextField(
                        value = newKeyword,
                        onValueChange = { newKeyword = it },
                        singleLine = true
                    )
                },
                containerColor = lrcPanelBackground
            )
        }

        // let binds the keyword so the confirm button removes exactly the text shown in the dialog
        // body. Confirm, cancel and an outside dismissal all reset pendingDelete to null, which
        // removes the dialog.
        pendingDelete?.let { keyword ->
            AlertDialog(
                onDismissRequest = { pendingDelete = null },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.removeKeyword(keyword)
                        pendingDelete = null
                    }) {
                        Text(ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CONFIRM)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDelete = null }) {
                        Text(ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CANCEL)
                    }
                },
                title = { Text(ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_DELETE_TITLE) },
                text = { Text(keyword) },
                containerColor = lrcPanelBackground
            )
        }
    }
}

/**
 * Draws one fixed-height line: the keyword on the left and a trash button that only reports the
 * tap through onDelete, leaving confirmation to the caller.
 */
@Composable
internal fun BlacklistRow(text: String, onDelete: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width left after the icon, which keeps the button
        // pinned to the right edge; the end padding keeps the text off the icon.
        Text(
            text = text,
            color = lrcTextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.weight(1f).padding(end = 8.dp)
        )
        IconButton(onClick = onDelete) {
            Icon(
                painter = painterResource(R.drawable.bi_trash_line),
                contentDescription = ResString.SETTINGS_LYRIC_FILTER_BLACKLIST_CONTENT_DELETE,
                tint = lrcTextSecondary
            )
        }
    }
}
