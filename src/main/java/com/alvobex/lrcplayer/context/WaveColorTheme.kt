/*
 * Five wave color themes stored by ordinal; fromInt maps indexes outside 0..4 to Melancholy.
 */
package com.alvobex.lrcplayer.context

enum class WaveColorTheme {
    Melancholy,
    Energetic,
    Romantic,
    Peaceful,
    Mysterious,
    ;

    companion object {
        fun fromInt(value: Int): WaveColorTheme =
            entries.getOrElse(value) { Melancholy }
    }
}
