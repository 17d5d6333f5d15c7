package com.alvobex.lrcplayer.models

import android.net.Uri
import java.util.UUID

/** A playlist entry; matched by id. */
data class Song(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val url: Uri,
    val isExists: Boolean = true
)
