/*
 * Maps playback states to their Chinese wire strings; fromRaw gives null for any other string.
 */
package com.alvobex.lrcplayer.lyricweb.protocol

enum class LyricSyncPlayState(val raw: String) {
    NOT_PLAYING("未播放"),
    PLAYING("播放中"),
    PAUSED("已暂停");

    companion object {
        fun fromRaw(raw: String): LyricSyncPlayState? = entries.firstOrNull { it.raw == raw }
    }
}
