/*
 * Shows a list of keywords read from State: a centred placeholder when the list is empty,
 * otherwise a lazily built column of rows separated by thin dividers. It never changes the list
 * itself. The callback each row receives only stores that row's keyword in pendingDelete, and
 * confirming or removing it is left to whoever watches that state.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

@Composable
internal fun BlacklistContent(
    padding: PaddingValues,
    blacklist: State<List<String>>,
    pendingDelete: MutableState<String?>,
) {
    // Reading blacklist.value subscribes this composable, so adding or removing a keyword
    // recomposes it and switches between the two branches.
    if (blacklist.value.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "暂无关键词",
                color = lrcTextSecondary,
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Keywords are unique, so each one serves as its own item key.
            items(blacklist.value, key = { it }) { keyword ->
                BlacklistRow(
                    keyword,
                    { pendingDelete.value = keyword },
                )
                // The divider sits inside each item, so the last row also gets one beneath it.
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = lrcPanelBackgroundHigh,
                )
            }
        }
    }
}
