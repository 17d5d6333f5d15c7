/*
 * Declares read access to all files, the playlists, and each tab's first existing file.
 */
package com.alvobex.lrcplayer.context

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.Playlist

interface PlaylistProvider {
    val allFiles: List<FileInfo>
    val playlists: List<Playlist>
    fun firstExistingFile(tabIndex: Int): FileInfo?
}
