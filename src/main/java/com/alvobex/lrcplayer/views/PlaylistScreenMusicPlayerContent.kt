/*
 * Wraps MusicPlayerScreen in a composable function object that drives two shared MutableState
 * flags: dismissing hides the full player, and opening settings swaps the full player for the
 * settings view.
 */
package com.alvobex.lrcplayer.views

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.alvobex.lrcplayer.player.screens.MusicPlayerScreen

private class PlaylistScreenMusicPlayerContent(
    private val showFullPlayer: MutableState<Boolean>,
    private val ctx: Context,
    private val showSettings: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        MusicPlayerScreen(
            onDismiss = { showFullPlayer.value = false },
            playContext = ctx.obtainPlayContext(),
            onOpenSettings = { showFullPlayer.value = false; showSettings.value = true },
        )
    }
}
