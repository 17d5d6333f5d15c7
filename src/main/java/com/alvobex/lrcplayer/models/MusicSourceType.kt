package com.alvobex.lrcplayer.models

/** Where a song comes from; only local files are listed. */
enum class MusicSourceType {
    /**
     * The only source, and FileInfo's default.
     */
    Local
}
