/*
 * Names the playback states a player can be in: ready, playing, paused.
 */
package com.alvobex.lrcplayer.models

enum class PlayStatus {
    Ready,
    Playing,
    Paused
}
