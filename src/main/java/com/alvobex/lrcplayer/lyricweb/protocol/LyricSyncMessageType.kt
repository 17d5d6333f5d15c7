/*
 * Names the lyric sync message kinds, each tied to the wire string it is sent as.
 */
package com.alvobex.lrcplayer.lyricweb.protocol

enum class LyricSyncMessageType(val raw: String) {
    FULL_SYNC("FULL_SYNC"),
    LYRICS("LYRICS"),
    PLAYBACK_STATE("PLAYBACK_STATE"),
    VOLUME("VOLUME"),
    PITCH("PITCH"),
    SONG_INFO("SONG_INFO"),
    PLAYBACK_PROGRESS("PLAYBACK_PROGRESS"),
    TIME_UPDATE("TIME_UPDATE"),
    VIDEO_INFO("VIDEO_INFO"),
    SONG_MOOD("SONG_MOOD");

    companion object {
        /**
         * Exact, case-sensitive match; unknown strings give null.
         */
        fun fromRaw(raw: String): LyricSyncMessageType? = entries.firstOrNull { it.raw == raw }
    }
}
