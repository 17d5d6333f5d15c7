/*
 * One parsed lyric line: its Long timestamp, timeMs, and its text.
 */
package com.alvobex.lrcplayer.context

data class LRCLine(val timeMs: Long, val text: String)
