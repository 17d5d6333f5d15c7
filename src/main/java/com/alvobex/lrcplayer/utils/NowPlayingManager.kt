/*
 * Holds the current track's title, artist, duration and position in volatile fields and announces
 * each change on MessageBus. setNowPlaying overwrites all four and publishes "nowPlayingUpdated"
 * with the same values. clear resets them to empty and zero and publishes "nowPlayingCleared". The
 * getters read the fields directly.
 */
package com.alvobex.lrcplayer.utils

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NowPlayingManager @Inject constructor() {

    companion object {
        private const val TAG = "NowPlayingMgr"
    }

    @Volatile private var currentTitle: String = ""
    @Volatile private var currentArtist: String = ""
    @Volatile private var durationMs: Long = 0L
    @Volatile private var positionMs: Long = 0L

    /**
     * Only the title is required. Any omitted argument still replaces the stored value with an
     * empty artist or zero duration/position.
     */
    fun setNowPlaying(title: String, artist: String = "", duration: Long = 0L, position: Long = 0L) {
        currentTitle = title
        currentArtist = artist
        durationMs = duration
        positionMs = position
        Logger.i(TAG, "setNowPlaying: $title, $artist, $position/$duration")

        // 发布消息：播放状态变化
        MessageBus.publish(
            MessageType.custom("nowPlayingUpdated"),
            mapOf("title" to title, "artist" to artist, "duration" to duration, "position" to position)
        )
    }

    fun clear() {
        currentTitle = ""
        currentArtist = ""
        durationMs = 0L
        positionMs = 0L
        MessageBus.publish(MessageType.custom("nowPlayingCleared"), emptyMap())
    }

    fun title(): String = currentTitle

    fun artist(): String = currentArtist

    fun duration(): Long = durationMs

    fun position(): Long = positionMs
}
