/*
 * Draws a format name as a tiny bordered tag whose text and outline always share one colour.
 */
package com.alvobex.lrcplayer.views.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

/**
 * Small outlined badge with the file format (e.g. "MP3"); blue when the song has a click track.
 */
@Composable
fun FileFormatLabel(
    format: String,
    hasClick: Boolean,
    modifier: Modifier = Modifier,
) {
    // The same value colours both the text and the border, so the badge changes colour as a whole.
    val color = if (hasClick) lrcBlue else lrcTextSecondary
    // Uppercasing makes "flac" and "FLAC" look the same. The border comes before the padding, so
    // the 4dp and 1dp gaps sit inside the outline.
    Text(
        text = format.uppercase(),
        color = color,
        fontSize = 10.sp,
        maxLines = 1,
        modifier = modifier
            .border(1.dp, color, RoundedCornerShape(4.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp),
    )
}
