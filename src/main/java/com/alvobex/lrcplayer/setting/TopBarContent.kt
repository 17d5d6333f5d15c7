/*
 * Builds a Material 3 top app bar with a fixed title and a back arrow that calls the caller's
 * onBack. It holds no state, so what going back does is entirely up to the caller.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

/**
 * TopAppBar belongs to the experimental Material 3 API, so it cannot be called without this
 * opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBarContent(onBack: () -> Unit) {
    // Only the container and title colours are set, so the other bar colours keep their
    // topAppBarColors defaults.
    TopAppBar(
        title = {
            Text(
                text = "歌词黑名单",
            )
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts. The
                // explicit tint replaces the content colour the icon would otherwise inherit.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = lrcTextSecondary,
                    modifier = Modifier.size(20.dp),
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = lrcPanelBackground,
            titleContentColor = lrcTextPrimary,
        ),
    )
}
