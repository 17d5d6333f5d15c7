/*
 * Supplies the content of an AnimatedVisibility slot: a full-width box on the panel background
 * with PlayControlBar aligned top-start.
 */
package com.alvobex.lrcplayer.views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.views.components.PlayControlBar

private class PlaylistScreenPlayBarContent(
    private val showFullPlayer: MutableState<Boolean>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Box(
            modifier = Modifier.fillMaxWidth().background(lrcPanelBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            // Tapping sets showFullPlayer to true, and the full player's onDismiss sets it back to
            // false.
            PlayControlBar(onTap = { showFullPlayer.value = true })
        }
    }
}
