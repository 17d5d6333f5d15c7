package com.alvobex.lrcplayer.views

import com.alvobex.lrcplayer.models.Playlist

/**
 * 歌单 Tab 信息
 */
internal data class PlaylistInfo(
    val playlist: Playlist
)
