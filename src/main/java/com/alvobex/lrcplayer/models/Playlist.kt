package com.alvobex.lrcplayer.models

import java.util.UUID

/** A named list of songs; matched by id, which is not stored in the playlist JSON. */
data class Playlist(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val songs: List<Song> = emptyList()
)
