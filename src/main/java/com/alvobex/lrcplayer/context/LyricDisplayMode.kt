/*
 * Lyric display modes stored by ordinal; fromInt maps unknown indexes to SingleLine.
 */
package com.alvobex.lrcplayer.context

enum class LyricDisplayMode {
    SingleLine,
    MultiLine,
    SingleLineEffect,
    ;

    companion object {
        fun fromInt(value: Int): LyricDisplayMode =
            entries.getOrElse(value) { SingleLine }
    }
}
