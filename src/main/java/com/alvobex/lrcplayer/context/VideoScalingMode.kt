/*
 * Video scaling options; fromInt maps an out-of-range ordinal to Fit.
 */
package com.alvobex.lrcplayer.context

enum class VideoScalingMode {
    Fit,
    Cover,
    Stretch,
    ;

    companion object {
        fun fromInt(value: Int): VideoScalingMode =
            entries.getOrElse(value) { Fit }
    }
}
