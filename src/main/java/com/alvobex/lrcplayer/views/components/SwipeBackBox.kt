/*
 * Wraps content in a full-size box whose pointer handler adds up horizontal drag amounts from the
 * start of each drag. When the drag ends, it calls the latest onBack if the total is past 80dp
 * converted to pixels at the current density.
 */
package com.alvobex.lrcplayer.views.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Full-size box that calls onBack when the user swipes right by more than 80dp.
 */
@Composable
fun SwipeBackBox(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // pointerInput(Unit) is never restarted, so the handler reads onBack through this state to
    // call the newest lambda.
    val currentOnBack by rememberUpdatedState(onBack)
    val threshold = with(LocalDensity.current) { 80.dp.toPx() }
    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // Only the net sum counts. Dragging 100dp right then 30dp left ends at 70dp and
                // does not go back, and a leftward swipe is negative.
                var dragged = 0f
                detectHorizontalDragGestures(
                    onDragStart = { dragged = 0f },
                    onDragEnd = { if (dragged > threshold) currentOnBack() },
                    onHorizontalDrag = { _, amount -> dragged += amount },
                )
            }
    ) {
        content()
    }
}
