/*
 * Shows a log viewer with a top bar, a status line and a scrolling list of log lines. The screen
 * reads two StateFlows from LogViewModel, lines and status, through collectAsState, so it
 * recomposes whenever either emits. The copy action asks the view model for allText at click time
 * instead of joining the shown lines, and refresh is handed to the view model's refresh. The whole
 * Scaffold sits inside SwipeBackBox, which gets the same onBack callback as the back button.
 */
package com.alvobex.lrcplayer.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvobex.lrcplayer.ui.theme.lrcBackground
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.views.components.SwipeBackBox

/**
 * The opt-in is required because TopAppBar and topAppBarColors are marked experimental in
 * Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: LogViewModel = hiltViewModel()
) {
    // The context is read during composition so that the copy click lambda can later reach the
    // clipboard system service.
    val ctx    = LocalContext.current
    // Each emission replaces the whole list given to the LazyColumn below.
    val lines  by viewModel.lines.collectAsState()
    val status by viewModel.status.collectAsState()

    // Both a swipe gesture and the top bar arrow lead to the same onBack.
    SwipeBackBox(onBack = onBack, modifier = modifier) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // The string passed after the icon is its content description, which
                            // is read by accessibility services and not drawn.
                            Icon(Icons.Default.ArrowBack, "返回", tint = lrcTextPrimary)
                        }
                    },
                    actions = {
                        // 复制全部日志到剪贴板
                        IconButton(onClick = {
                            val cb = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            cb?.setPrimaryClip(ClipData.newPlainText("LRC Log", viewModel.allText()))
                        }) {
                            // The safe cast means the click does nothing if the service is missing
                            // or has another type.
                            Icon(Icons.Default.ContentCopy, "复制全部", tint = lrcTextPrimary)
                        }
                        IconButton(onClick = { viewModel.refresh() }) {
                            Icon(Icons.Default.Refresh, "刷新", tint = lrcTextPrimary)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = lrcPanelBackground,
                        titleContentColor = lrcTextPrimary
                    )
                )
            },
            containerColor = lrcBackground
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            ) {
                // The status is placed outside the LazyColumn, so it stays fixed above the list
                // while the lines scroll.
                Text(
                    text     = status,
                    color    = lrcTextPrimary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                )
                // Inside the Column, fillMaxSize takes only the height left below the status text.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 8.dp)
                ) {
                    // No key is given, so items are tracked by position and a refreshed list is
                    // matched to rows by index.
                    items(lines) { line ->
                        Text(
                            text       = line,
                            modifier   = Modifier.padding(vertical = 1.dp),
                            color      = lrcTextPrimary,
                            fontSize   = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }
}
