/*
 * Shows content as a full-size overlay that slides in from the right or bottom edge while fading
 * in, and slides back out the same way. The enter and exit transitions are built from `from` and
 * `durationMillis`, then handed to AnimatedVisibility, which reacts to changes in `visible`.
 */
package com.alvobex.lrcplayer.views.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun FullScreenSheetAnimated(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    from: SlideFrom = SlideFrom.Right,
    durationMillis: Int = 280,
    content: @Composable () -> Unit
) {
    val enter = when (from) {
        // The `{ it }` lambda sets the start offset to the content's full width, so a 1080px-wide
        // sheet starts at x=1080 and slides to 0. The fade uses the same duration, so both finish
        // together.
        SlideFrom.Right -> slideInHorizontally(tween(durationMillis, easing = FastOutSlowInEasing)) { it } + fadeIn(tween(durationMillis))
        SlideFrom.Bottom -> slideInVertically(tween(durationMillis, easing = FastOutSlowInEasing)) { it } + fadeIn(tween(durationMillis))
    }
    val exit = when (from) {
        // The exit mirrors the enter: its target offset is the full width or height, so the sheet
        // leaves toward the edge it came from.
        SlideFrom.Right -> slideOutHorizontally(tween(durationMillis, easing = FastOutSlowInEasing)) { it } + fadeOut(tween(durationMillis))
        SlideFrom.Bottom -> slideOutVertically(tween(durationMillis, easing = FastOutSlowInEasing)) { it } + fadeOut(tween(durationMillis))
    }

    AnimatedVisibility(visible = visible, enter = enter, exit = exit, modifier = modifier) {
        // fillMaxSize makes the sheet cover the whole area it is given, and TopStart pins smaller
        // content to the top-left corner.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}
