/*
 * Defines the closed set of messages the player passes around: playback events, remote-connection
 * events, playback control commands and a now-playing query. Each subtype maps to a topic string
 * and a description string through exhaustive when blocks, so adding a subtype fails to compile
 * until both blocks gain a branch. The topic is fixed per subtype and ignores the payload, except
 * custom, whose topic embeds its name, so custom("a") and custom("b") get different topics.
 */
package com.alvobex.lrcplayer.utils

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.PlayStatus

// ==================== 消息类型定义 ====================

/**
 * 消息类型
 */
sealed class MessageType {
    // 播放相关
    data class songChanged(
        val oldSong: FileInfo? = null, 
        val newSong: FileInfo? = null
    ) : MessageType()

    /**
     * Both statuses default to Ready, and the topic stays "playStatusChanged" whatever the
     * statuses are. Only description shows the transition.
     */
    data class playStatusChanged(
        val oldStatus: PlayStatus = PlayStatus.Ready, 
        val newStatus: PlayStatus = PlayStatus.Ready
    ) : MessageType()

    /**
     * Both fields default to 0. For example, progressUpdate(1500, 180000).description gives
     * "progressUpdate(1500/180000)".
     */
    data class progressUpdate(
        val currentTimeMs: Long = 0, 
        val durationMs: Long = 0
    ) : MessageType()

    /**
     * This is a singleton object with no payload, so its topic and description are the same
     * string.
     */
    object playlistChanged : MessageType()

    object lyricChanged : MessageType()

    // 远程相关
    data class remoteConnectionChanged(val isConnected: Boolean) : MessageType()

    /**
     * moodName defaults to null, and the description then reads "songMoodSynced(null)".
     */
    data class songMoodSynced(val moodName: String? = null) : MessageType()

    // 自定义
    data class custom(val name: String) : MessageType()

    // ==================== 控制指令消息 ====================
    
    // 播放控制
    object playCommand : MessageType()
    
    /**
     * userInitiated defaults to true. pauseCommand(false).description gives
     * "pauseCommand(userInitiated: false)".
     */
    data class pauseCommand(val userInitiated: Boolean = true) : MessageType()
    
    object stopCommand : MessageType()
    
    /**
     * seekCommand has no default, so callers must pass a time. seekCommand(30000).description
     * gives "seekCommand(time: 30000)".
     */
    data class seekCommand(val timeMs: Long) : MessageType()
    
    // 切换
    object nextTrackCommand : MessageType()
    
    object previousTrackCommand : MessageType()
    
    // 音效
    data class pitchChanged(val pitch: Int) : MessageType()
    
    /**
     * The value is carried without a range check. volumeChanged(0.5f).description gives
     * "volumeChanged(0.5)".
     */
    data class volumeChanged(val volume: Float) : MessageType()
    
    /**
     * The rate is carried unchecked, and its topic does not depend on its value.
     */
    data class playRateChanged(val rate: Float) : MessageType()
    
    // 查询
    object nowPlayingInfoRequest : MessageType()
    
    /**
     * 获取消息主题
     */
    val topic: String get() = when (this) {
        is songChanged -> "songChanged"
        is playStatusChanged -> "playStatusChanged"
        is progressUpdate -> "progressUpdate"
        is playlistChanged -> "playlistChanged"
        is lyricChanged -> "lyricChanged"
        is remoteConnectionChanged -> "remoteConnectionChanged"
        is songMoodSynced -> "songMoodSynced"
        is custom -> "custom:$name"
        is playCommand -> "playCommand"
        is pauseCommand -> "pauseCommand"
        is stopCommand -> "stopCommand"
        is seekCommand -> "seekCommand"
        is nextTrackCommand -> "nextTrackCommand"
        is previousTrackCommand -> "previousTrackCommand"
        is pitchChanged -> "pitchChanged"
        is volumeChanged -> "volumeChanged"
        is playRateChanged -> "playRateChanged"
        is nowPlayingInfoRequest -> "nowPlayingInfoRequest"
    }
    
    /**
     * 获取消息描述
     */
    val description: String get() = when (this) {
        is songChanged -> "songChanged($oldSong -> $newSong)"
        is playStatusChanged -> "playStatusChanged($oldStatus -> $newStatus)"
        is progressUpdate -> "progressUpdate($currentTimeMs/$durationMs)"
        is playlistChanged -> "playlistChanged"
        is lyricChanged -> "lyricChanged"
        is remoteConnectionChanged -> "remoteConnectionChanged($isConnected)"
        is songMoodSynced -> "songMoodSynced($moodName)"
        is custom -> "custom($name)"
        is playCommand -> "playCommand"
        is pauseCommand -> "pauseCommand(userInitiated: $userInitiated)"
        is stopCommand -> "stopCommand"
        is seekCommand -> "seekCommand(time: $timeMs)"
        is nextTrackCommand -> "nextTrackCommand"
        is previousTrackCommand -> "previousTrackCommand"
        is pitchChanged -> "pitchChanged($pitch)"
        is volumeChanged -> "volumeChanged($volume)"
        is playRateChanged -> "playRateChanged($rate)"
        is nowPlayingInfoRequest -> "nowPlayingInfoRequest"
    }
}
