/*
 * Draws text with an outline by painting eight copies of it in the stroke color, each shifted by
 * strokeWidth in a different direction around a circle, then painting the fill-colored text on top
 * at the unshifted position. The styled string is remembered across recompositions, but every
 * layout is measured again inside the Canvas draw block each time it draws. The text block is
 * placed horizontally by textAlign within the canvas and always centered vertically.
 */
package com.alvobex.lrcplayer.lyric

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import kotlin.math.cos
import kotlin.math.sin

/**
 * 矢量描边文字：用多个偏移的 stroke 层叠出加粗轮廓。
 */
@Composable
fun StrokeText(
    text: String,
    color: Color,
    strokeColor: Color,
    strokeWidth: Float,
    fontSize: TextUnit,
    fontWeight: FontWeight = FontWeight.Normal,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Center
) {
    val measurer = rememberTextMeasurer()
    // Rebuilt only when one of the listed keys changes; a change to strokeWidth or textAlign
    // reuses the cached string.
    val annotated = remember(text, color, strokeColor, fontSize, fontWeight) {
        buildAnnotatedString {
            // The span carries the fill color, and span styles take precedence over the TextStyle,
            // so the stroke layers below are measured from the plain text to take strokeColor.
            withStyle(SpanStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)) {
                append(text)
            }
        }
    }
    val style = TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight)
    val strokeStyle = TextStyle(color = strokeColor, fontSize = fontSize, fontWeight = fontWeight)

    Canvas(modifier = modifier.wrapContentSize(Alignment.Center)) {
        size.width.toInt().coerceAtLeast(1)
        // Measured with no width limit, so lines break only at explicit line breaks and never wrap
        // to fit the canvas.
        val layout = measurer.measure(
            annotated,
            style = style,
            constraints = Constraints(maxWidth = Int.MAX_VALUE)
        )
        val textSize = Size(layout.size.width.toFloat(), layout.size.height.toFloat())
        val canvas = this
        val canvasW = canvas.size.width
        val canvasH = canvas.size.height

        // For example, a 200px canvas and 120px text give 40 for Center and 80 for End; Start,
        // Left, Justify and other values pin it at 0, and text wider than the canvas gets a
        // negative offset and spills past the edges.
        val leftOffset = when (textAlign) {
            TextAlign.Center -> (canvasW - textSize.width) / 2f
            TextAlign.End -> canvasW - textSize.width
            else -> 0f
        }
        // Vertical centering ignores textAlign.
        val topOffset = (canvasH - textSize.height) / 2f
        val textOffset = Offset(leftOffset, topOffset)

        // 描边
        if (strokeWidth > 0f) {
            val steps = 8
            // One layout is measured per direction, and all of them are identical because each
            // uses the same plain text and strokeStyle.
            val strokeLayouts = Array(steps) {
                measurer.measure(
                    text,
                    style = strokeStyle,
                    constraints = Constraints(maxWidth = Int.MAX_VALUE)
                )
            }
            for (i in 0 until steps) {
                // Eight steps of 45 degrees each: for i = 2 the angle is π/2, so dx is about 0 and
                // dy equals strokeWidth, which moves that copy down because canvas y grows
                // downward.
                val angle = i * (Math.PI * 2.0 / steps).toFloat()
                val dx = strokeWidth * cos(angle.toDouble()).toFloat()
                val dy = strokeWidth * sin(angle.toDouble()).toFloat()
                // The stroke copies are drawn before the main text so the fill color covers their
                // centers and only the outer ring stays visible.
                canvas.drawText(strokeLayouts[i], topLeft = textOffset + Offset(dx, dy))
            }
        }
        // 主文字
        canvas.drawText(layout, topLeft = textOffset)
    }
}
