/*
 * Renders a compact player bar driven entirely by the player view model. The six StateFlows are
 * collected as Compose state, so the bar recomposes whenever the song, status, position, duration
 * or the availability of a previous or next song changes. The buttons call back into the same view
 * model, while taps elsewhere on the bar go to onTap.
 */
package com.alvobex.lrcplayer.views.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.player.PlayControllerViewModel
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary

/**
 * 迷你播放器：歌名、时间、上一首 / 播放暂停 / 下一首；点击其余区域打开全屏播放器。
 */
@Composable
fun PlayControlBar(
    onTap: () -> Unit,
    model: PlayControllerViewModel = hiltViewModel(),
) {
    // currentMusic can be null, and the title then shows an empty string.
    val currentMusic by model.currentMusic.collectAsState()
    val playStatus by model.playStatus.collectAsState()
    // The position and the duration both go through model.formatTime, so elapsed and total time
    // use the same format.
    val currentTimeMs by model.currentTimeMs.collectAsState()
    val totalMs by model.currentSongTotalDuration.collectAsState()
    val hasPrevious by model.hasPreviousSong.collectAsState()
    val hasNext by model.hasNextSong.collectAsState()

    // clickable comes before navigationBarsPadding and the 16/8dp padding, so the whole bar, inset
    // included, is the tap target. The IconButtons handle their own clicks, so pressing one does
    // not also call onTap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onTap)
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes the width left over after the three buttons, and the title is
        // cut to one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = currentMusic?.name ?: "",
                color = lrcTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${model.formatTime(currentTimeMs)} / ${model.formatTime(totalMs)}",
                color = lrcTextSecondary,
                fontSize = 12.sp,
            )
        }
        // When hasPrevious is false, the button is disabled and its tint drops to the secondary
        // colour, so the dimmed look and the blocked click stay in step.
        IconButton(onClick = { model.playPreviousSong() }, enabled = hasPrevious) {
            Icon(Icons.Filled.SkipPrevious, contentDescription = "上一首", tint = if (hasPrevious) lrcTextPrimary else lrcTextSecondary)
        }
        // Only PlayStatus.Playing shows the pause icon; every other status shows play.
        val isPlaying = playStatus == PlayStatus.Playing
        // Play/pause is never disabled and is larger than its neighbours: a 56dp button holding a
        // 36dp icon.
        IconButton(onClick = { model.playOrPause() }, modifier = Modifier.size(56.dp)) {
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying) "暂停" else "播放",
                modifier = Modifier.size(36.dp),
                tint = lrcTextPrimary,
            )
        }
        // This button mirrors the previous-song button but is gated by hasNext.
        IconButton(onClick = { model.playNextSong() }, enabled = hasNext) {
            Icon(Icons.Filled.SkipNext, contentDescription = "下一首", tint = if (hasNext) lrcTextPrimary else lrcTextSecondary)
        }
    }
}
