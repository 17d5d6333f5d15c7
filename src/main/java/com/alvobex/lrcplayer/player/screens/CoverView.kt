/*
 * Draws a square cover with rounded corners for a song. The cover bytes come from PlayContext's
 * getCoverImage through an application entry point. They are read on the IO dispatcher inside
 * produceState, which restarts when the uri changes, and decoded into an ImageBitmap. While
 * loading, or when there is no usable cover, a music-note icon fills 40% of the box on the panel
 * background.
 */
package com.alvobex.lrcplayer.player.screens

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 封面：音频内嵌的封面图（PlayContext.getCoverImage），没有时显示音符占位。
 * Square, with rounded corners of [corner].
 */
@Composable
fun CoverView(
    uri: Uri?,
    modifier: Modifier = Modifier,
    corner: Dp = 12.dp,
) {
    val context = LocalContext.current
    // Read off the main thread and keyed on the uri; null while loading or when there is no art.
    val cover by produceState<ImageBitmap?>(null, uri) {
        // A null uri sets the state to null and starts no IO read.
        value = uri?.let {
            withContext(Dispatchers.IO) {
                // The entry point is looked up again on each load, not remembered.
                val bytes = EntryPointAccessors.fromApplication(context, PlaylistScreenEntryPoint::class.java)
                    .playContext().getCoverImage(it)
                // decodeByteArray returns null for bytes it cannot decode, so an unreadable cover
                // also falls back to the icon.
                bytes?.let { b -> BitmapFactory.decodeByteArray(b, 0, b.size)?.asImageBitmap() }
            }
        }
    }
    // The caller's modifier sets the width, and aspectRatio matches the height to it: 200 dp wide
    // gives 200 by 200.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(corner))
            .background(lrcPanelBackground),
        contentAlignment = Alignment.Center,
    ) {
        // Copied to a local so the delegated state is read once and can be smart-cast.
        val image = cover
        if (image != null) {
            // Crop fills the square and trims the edges of a cover that is not square.
            Image(
                bitmap = image,
                contentDescription = "封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Both branches use the same content description, so accessibility reads the same
            // label with or without a cover.
            Icon(
                imageVector = Icons.Filled.MusicNote,
                contentDescription = "封面",
                modifier = Modifier.fillMaxSize(0.4f),
                tint = lrcTextSecondary,
            )
        }
    }
}
