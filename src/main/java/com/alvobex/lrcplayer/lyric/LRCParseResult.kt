/*
 * Holds lyrics with times in seconds and converts them to and from the millisecond-based result
 * imported as SimpleLRCParseResult. fromSimple divides by 1000.0 and toSimple multiplies back and
 * truncates, so a round trip drops any sub-millisecond part.
 */
package com.alvobex.lrcplayer.lyric

import com.alvobex.lrcplayer.context.LRCLine
import com.alvobex.lrcplayer.context.LRCParseResult as SimpleLRCParseResult

data class LRCParseResult(
    val offset: Double? = null,
    val lyrics: List<LyricLine> = emptyList(),
    val encoding: String = "UTF-8"
) {
    /**
     * True when there are no lyric lines, even if an offset is set.
     */
    val isEmpty: Boolean get() = lyrics.isEmpty()

    companion object {
        fun empty(): LRCParseResult = LRCParseResult()

        fun fromSimple(simple: SimpleLRCParseResult): LRCParseResult {
            // Offset 1500 ms becomes 1.5 s; each line keeps the default null note and 0.0
            // duration, and encoding is fixed at UTF-8.
            return LRCParseResult(
                offset = simple.offsetMs / 1000.0,
                lyrics = simple.lines.map { line ->
                    LyricLine(
                        time = line.timeMs / 1000.0,
                        text = line.text
                    )
                },
                encoding = "UTF-8"
            )
        }
    }

    /**
     * Converts seconds back to whole milliseconds, truncating toward zero: 1.2345 s becomes 1234
     * ms. A null offset becomes 0, and each line's non-null note is collected into notes.
     */
    fun toSimple(): SimpleLRCParseResult {
        return SimpleLRCParseResult(
            lines = lyrics.map { line ->
                LRCLine(
                    timeMs = (line.time * 1000).toLong(),
                    text = line.text
                )
            },
            offsetMs = offset?.let { (it * 1000).toLong() } ?: 0L,
            notes = lyrics.mapNotNull { it.note }
        )
    }
}
