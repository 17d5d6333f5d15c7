/*
 * Fills its area with a diagonal gradient built from the theme's colors and draws three
 * translucent white sine lines over it. One infinite transition drives three phases from 0 to 2π
 * over 6, 9 and 12 seconds. Each line takes a different phase, so each scrolls sideways at its own
 * speed. Each new phase value makes the Canvas redraw, and the Canvas calls drawSineWave once per
 * line. drawSineWave samples the sine at 101 points across the width and strokes them as a
 * polyline.
 */
package com.alvobex.lrcplayer.lyric

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.alvobex.lrcplayer.context.WaveColorTheme
import kotlin.math.sin

/**
 * 背景波浪动画：多层正弦波线叠加 + 渐变底色。
 */
@Composable
fun WaveBackgroundView(
    theme: WaveColorTheme,
    modifier: Modifier = Modifier
) {
    // The color list is recomputed only when theme changes.
    val colors = remember(theme) { theme.gradientColors() }

    // 每层波线各自的 phase，周期不同
    val transition = rememberInfiniteTransition(label = "wave")
    // Because sine repeats every 2π, the restart from 2π back to 0 shows no jump, and LinearEasing
    // keeps the scrolling at a steady speed.
    val phase1 by transition.animateFloat(
        initialValue = 0f,
        targetValue = (Math.PI * 2.0).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 6000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase1"
    )
    val phase2 by transition.animateFloat(
        initialValue = 0f,
        targetValue = (Math.PI * 2.0).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 9000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase2"
    )
    val phase3 by transition.animateFloat(
        initialValue = 0f,
        targetValue = (Math.PI * 2.0).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 12000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase3"
    )

    // Offset.Infinite as the end point resolves to the drawing area's bottom-right corner, so the
    // colors run from top-left to bottom-right.
    val gradient = Brush.linearGradient(
        colors = colors,
        start = Offset.Zero,
        end = Offset.Infinite
    )

    Canvas(modifier = modifier
        .fillMaxSize()
        .background(gradient)) {
        val w = size.width
        val h = size.height
        // Only the first line uses this amplitude. With h = 1000 it is 60, so that line, centered
        // at 350, stays between 290 and 410.
        val amp = h * 0.06f

        drawSineWave(w, h, amp, frequency = 1.5f, phase = phase1, baseY = h * 0.35f, color = Color.White.copy(alpha = 0.25f), strokeWidthPx = 3f)
        drawSineWave(w, h, h * 0.08f, frequency = 1.0f, phase = phase2, baseY = h * 0.55f, color = Color.White.copy(alpha = 0.18f), strokeWidthPx = 4f)
        drawSineWave(w, h, h * 0.05f, frequency = 2.5f, phase = phase3, baseY = h * 0.75f, color = Color.White.copy(alpha = 0.20f), strokeWidthPx = 2f)
    }
}

private fun DrawScope.drawSineWave(
    width: Float,
    height: Float,
    amplitude: Float,
    frequency: Float,
    phase: Float,
    baseY: Float,
    color: Color,
    strokeWidthPx: Float
) {
    // With zero width, step would be 0 and x / width would give NaN, so nothing is drawn.
    if (width <= 0f) return
    val path = Path()
    val segments = 100
    val step = width / segments
    // The inclusive range gives 101 points, with the last at x = width, so the line reaches the
    // right edge.
    for (i in 0..segments) {
        val x = i * step
        // Here frequency is the number of full cycles across the width. For example, with
        // frequency 1.5 at x = width / 2, theta is 1.5π plus phase.
        val theta = (x / width) * (Math.PI * 2.0).toFloat() * frequency + phase
        val y = baseY + amplitude * sin(theta)
        // The first point starts the subpath and every later point extends it.
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    // The Stroke style draws only the line itself, so the open path is never filled.
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = strokeWidthPx)
    )
}
