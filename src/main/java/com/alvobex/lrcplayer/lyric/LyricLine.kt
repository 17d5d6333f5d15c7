/*
 * One lyric line: start time in seconds, text, optional note and duration.
 */
package com.alvobex.lrcplayer.lyric

data class LyricLine(
    val time: Double,
    val text: String,
    val note: String? = null,
    val duration: Double = 0.0
)
