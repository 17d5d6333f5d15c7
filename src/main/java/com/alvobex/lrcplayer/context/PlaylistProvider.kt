package com.alvobex.lrcplayer.context

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist

interface PlaylistProvider {
    fun getAllFiles(): List<FileInfo>
    fun getPlaylists(): List<Playlist>
    /**
     * Null when the tab has no existing file.
     */
    fun firstExistingFile(tabIndex: Int): FileInfo?
}
