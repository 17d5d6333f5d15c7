/*
 * Gives panel pages a common frame: a swipe-back wrapper around a Scaffold with a coloured top app
 * bar, and a column that holds the caller's content.
 */
package com.alvobex.lrcplayer.views.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alvobex.lrcplayer.ui.theme.lrcBackground
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary

/**
 * Full screen with a titled top bar and a back button (a right swipe goes back too); content is
 * one padded column.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PanelScreen(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The back arrow and the swipe share the one onBack, so both leave the page the same way.
    SwipeBackBox(onBack = onBack) {
        // TopAppBar is experimental in Material 3, which is why the function carries the opt-in.
        // The Scaffold's inner padding is applied before the 24dp margin, so the content starts
        // below the bar, and children are spaced 16dp apart.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = { Text(title) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // The back arrow gets a content description, so screen readers can
                            // announce the only control in the bar.
                            Icon(Icons.Default.ArrowBack, "返回", tint = lrcTextPrimary)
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
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = content
            )
        }
    }
}
