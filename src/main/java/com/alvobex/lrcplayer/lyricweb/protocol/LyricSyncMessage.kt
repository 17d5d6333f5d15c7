/*
 * Defines the one message shape for lyric sync, serialized with kotlinx.serialization: a type
 * string and a timestamp, with all other fields optional.
 */
package com.alvobex.lrcplayer.lyricweb.protocol

import kotlinx.serialization.Serializable

/**
 * Only type and timestamp are required; when decoding, absent fields take their defaults. Every
 * default is null except serviceType, which falls back to "local_player_wss" unless explicitly
 * set.
 */
@Serializable
data class LyricSyncMessage(
    // 消息类型
    val type: String,
    val timestamp: Double,

    // --- 可选字段 (Optional Fields) ---
    val content: String? = null,

    val lyrics: List<String>? = null,
    val currentIndex: Int? = null,

    // 歌词是否已准备好
    val lyricsReady: Boolean? =null,

    // 歌曲信息
    val songName: String? = null,
    // 歌曲类型
    val songType: String? = null,

    // --- 播放状态 ---
    val currentTime: Double? = null,
    val duration: Double? = null,

    val volume: Float? = null,
    val pitch: Int? = null,

    /**
     * 播放状态
     */
    val playState: String? = null,
    val idleVideoUrl: String? = null,
    val backgroundVideoUrl: String? = null,
    // 指示是否有 Idle 视频
    val hasIdleVideo: Boolean? = null,
    // 指示是否有 Background 视频
    val hasBackgroundVideo: Boolean? = null,

    // --- 乐曲心情数据 (SongMoodData) ---
    val songMoodData: SongMoodData? = null,

    // 可选：用于标识服务类型
    val serviceType: String? = "local_player_wss",
    val serverName: String? = null,
    val isShuffle: Boolean? = null,
    val isRepeat: Boolean? = null
)
