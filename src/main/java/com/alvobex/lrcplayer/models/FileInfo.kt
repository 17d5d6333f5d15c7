package com.alvobex.lrcplayer.models

import android.net.Uri

/**
 * A music or video file as listed by the playlist screen and played by PlayContext.
 * type is the file extension without the dot; name is the base name.
 */
data class FileInfo(
    val name: String,
    val type: String,
    val hasClick: Boolean = false,
    val hasLRC: Boolean = false,
    val isPlaying: Boolean = false,
    val filePath: Uri,
    val musicSourceType: MusicSourceType = MusicSourceType.Local,
    val isExists: Boolean = true,
    val isDirectory: Boolean = false,
    val modificationDate: Long = 0L
)
