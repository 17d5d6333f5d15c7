/*
 * Builds the full-screen player in Jetpack Compose. It collects playback, lyric and config flows
 * from the view model and the play context into State objects, and keeps local UI state in
 * remembered mutable states: the seek position, popup flags, the sync offset and the wave
 * background. It hands all of these to MusicPlayerScreenContent inside a swipe-back container. The
 * pitch, speed and display-mode dialogs are drawn after that container only while their flags are
 * true; each writes its choice back through the play context or the config manager and clears its
 * own flag on dismiss. The helper composables below draw bars, buttons and dialogs from plain
 * values and callbacks, and a Long extension formats milliseconds as mm:ss.
 */
package com.alvobex.lrcplayer.player.screens

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.EntryPointAccessors
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.player.MusicPlayerViewModel
import com.alvobex.lrcplayer.ui.theme.lrcBlue as LrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground as LrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary as LrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary as LrcTextSecondary
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import com.alvobex.lrcplayer.views.components.SwipeBackBox
import kotlin.math.abs

/**
 * 全屏音乐播放器界面。
 *
 * 功能说明：
 * - 顶部：返回箭头 + 歌曲名，右上角菜单（字体大小、歌词同步、设置、退出）。
 * - 底部：进度条（可拖动定位）+ 时间文字 + 控制按钮。
 * - 变调、变速、歌词显示方式通过弹窗调整。
 * - 支持滑动返回当前页面。
 */
@Composable
fun MusicPlayerScreen(
    onDismiss: () -> Unit,
    playContext: PlayContext,
    onOpenSettings: () -> Unit = {},
    modifier: Modifier = Modifier,
    model: MusicPlayerViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The State
    // objects themselves, not their current values, are handed to the content, so the content
    // reads them wherever it needs them.
    val currentMusic = model.currentMusic.collectAsStateWithLifecycle()
    val lyrics = model.lyrics.collectAsStateWithLifecycle()
    val currentIndex = model.currentSubtitleIndex.collectAsStateWithLifecycle()
    val playStatus = model.playStatus.collectAsStateWithLifecycle()
    val currentTimeMs = model.currentTimeMs.collectAsStateWithLifecycle()
    // Duration, pitch and rate are read from playContext rather than the view model, and the pitch
    // and speed dialogs below write back to that same playContext, so what they show and what they
    // change share one source.
    val totalDurationMs = playContext.currentSongTotalDurationMs.collectAsStateWithLifecycle()
    val pitch = playContext.currentPitch.collectAsStateWithLifecycle()
    val playRate = playContext.currentPlayRate.collectAsStateWithLifecycle()
    val showNextSongInfo = model.configManager.showNextSongInfo.collectAsStateWithLifecycle()

    // Font size and display mode come from configManager, so the display-mode dialog's choice goes
    // through configManager.setLyricDisplayMode and comes back here through this flow.
    val fontSize = model.configManager.fontSize.collectAsStateWithLifecycle()
    val lyricDisplayMode = model.configManager.lyricDisplayMode.collectAsStateWithLifecycle()

    // Holds the dragged slider position in milliseconds as a Float. It is only read while
    // isSeeking is true. Every remembered value here lives as long as this composable stays in the
    // composition and resets to its initial value when the screen is shown again.
    val seekValue = remember { mutableStateOf(0f) }
    val isSeeking = remember { mutableStateOf(false) }
    val showPitchPopup = remember { mutableStateOf(false) }
    val showSpeedPopup = remember { mutableStateOf(false) }
    val showDisplayModePopup = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    // A lyric sync offset in milliseconds that starts at 0 each time the screen is composed. It is
    // passed as a mutable State so the content can change it, for example with the ±200 steps that
    // SyncToolbar reports.
    val tempOffsetMs = remember { mutableStateOf(0L) }
    // Kept only in local state, unlike the display mode, which configManager stores. It is flipped
    // by the display-mode dialog and resets to false when the screen leaves the composition.
    val showWaveBackground = remember { mutableStateOf(false) }
    val isSyncMode = remember { mutableStateOf(false) }
    // Both conditions must hold: the current song is flagged with hasLRC and the parsed lyric list
    // has at least one line. A null currentMusic makes the first check false.
    val hasLyrics = currentMusic.value?.hasLRC == true && lyrics.value.isNotEmpty()

    // Called on every recomposition of this function. It may return null, which the isLastSong
    // check below handles explicitly.
    val nextSong = playContext.getNextSong()
    // This is false when nothing is playing. The next song wraps round to the tab's first existing
    // song, so the last song is the one whose next song is that first one (or that has none).
    val firstSong = EntryPointAccessors.fromApplication(LocalContext.current, PlaylistScreenEntryPoint::class.java)
        .playlistManager().firstExistingFile(playContext.selectedTab.value)
    // Worked case for a tab holding A, B and C. While C plays, nextSong wraps to A, whose path
    // equals firstSong's, so isLastSong is true. While B plays, nextSong is C, so it is false.
    val isLastSong = currentMusic.value != null && (nextSong == null || nextSong.filePath == firstSong?.filePath)

    // coerceAtLeast(1L) keeps the slider range from collapsing to 0f..0f when the duration is
    // unknown or zero. A duration of 0 gives the range 0f..1f, and 215000 ms gives 0f..215000f.
    val sliderMax = totalDurationMs.value.coerceAtLeast(1L).toFloat()
    // While dragging, the slider's own value drives the thumb and the time text, so they follow
    // the finger instead of the player clock. For example, dragging to 65000f shows "01:05" before
    // playback has moved.
    val positionMs = if (isSeeking.value) seekValue.value.toLong() else currentTimeMs.value


    // (2) 全屏内容
    SwipeBackBox(
        onBack = onDismiss,
        modifier = modifier,
    ) {
        // All 28 arguments are positional, so their order must match MusicPlayerScreenContent's
        // parameter list exactly, and the returned value is then invoked with (). Mutable states
        // such as showMenu, isSeeking, seekValue and the popup flags are passed as State holders
        // so the content can set them.
        MusicPlayerScreenContent(
            onDismiss,
            model,
            onOpenSettings,
            hasLyrics,
            positionMs,
            sliderMax,
            playContext,
            playStatus,
            isLastSong,
            nextSong,
            currentMusic,
            isSyncMode,
            showMenu,
            lyrics,
            currentIndex,
            tempOffsetMs,
            fontSize,
            lyricDisplayMode,
            showWaveBackground,
            showDisplayModePopup,
            totalDurationMs,
            isSeeking,
            seekValue,
            pitch,
            playRate,
            showPitchPopup,
            showSpeedPopup,
            showNextSongInfo
        )()
    }

    // (3) 变调弹窗
    if (showPitchPopup.value) {
        // Every pitch change goes straight to playContext.setPitch. The popup stays open until its
        // onDismiss clears showPitchPopup.
        PitchAdjustmentPopup(
            pitch = pitch.value,
            onPitchChanged = { playContext.setPitch(it) },
            onDismiss = { showPitchPopup.value = false },
        )
    }

    // (4) 变速选择弹窗
    if (showSpeedPopup.value) {
        // SpeedPickerDialog calls onRateSelected and then onDismiss, so choosing a rate both
        // applies it through playContext and clears showSpeedPopup.
        SpeedPickerDialog(
            currentRate = playRate.value,
            onRateSelected = { playContext.setPlayRate(it) },
            onDismiss = { showSpeedPopup.value = false },
        )
    }

    // Choosing a mode does not close this dialog. The new mode is saved through configManager, and
    // the check mark moves once lyricDisplayMode emits it and this block recomposes.
    if (showDisplayModePopup.value) {
        DisplayModePickerDialog(
            currentMode = lyricDisplayMode.value,
            showWaveBackground = showWaveBackground.value,
            onModeSelected = { mode -> model.configManager.setLyricDisplayMode(mode) },
            onToggleWaveBackground = { showWaveBackground.value = !showWaveBackground.value },
            onDismiss = { showDisplayModePopup.value = false },
        )
    }

}

// ========== 顶部栏：返回箭头 + 歌曲名 + 菜单 ==========

@Composable
internal fun TopBar(
    musicName: String?,
    onDismiss: () -> Unit,
    onIncreaseFont: () -> Unit,
    onDecreaseFont: () -> Unit,
    onToggleSyncMode: () -> Unit,
    onOpenSettings: () -> Unit,
    showMenu: Boolean,
    onShowMenuChange: (Boolean) -> Unit,
) {
    // statusBarsPadding comes before height, so the 56dp bar sits below the status bar inset. The
    // title's weight(1f) gives it all the width left between the back and menu buttons.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 返回箭头
        IconButton(onClick = onDismiss) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = LrcTextPrimary,
            )
        }

        // 歌曲名
        Text(
            text = musicName ?: "未播放",
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 4.dp),
            color = LrcTextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // 右上角菜单
        Box(contentAlignment = Alignment.TopStart) {
            // The menu's open state is hoisted: TopBar never stores it and only reports changes
            // through onShowMenuChange, while the caller owns showMenu.
            IconButton(onClick = { onShowMenuChange(true) }) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = "菜单",
                    tint = LrcTextPrimary,
                )
            }
            // Placed inside the same Box as the icon button so the dropdown is anchored to that
            // button.
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { onShowMenuChange(false) },
            ) {
                // Every item closes the menu first and then runs its action, so the menu is
                // already closed when an action such as exit or settings navigates away.
                DropdownMenuItem(
                    text = { Text("字体放大") },
                    onClick = { onShowMenuChange(false); onIncreaseFont() },
                )
                DropdownMenuItem(
                    text = { Text("字体缩小") },
                    onClick = { onShowMenuChange(false); onDecreaseFont() },
                )
                // This item runs onToggleSyncMode, so each tap flips the caller's sync mode rather
                // than setting a fixed value.
                DropdownMenuItem(
                    text = { Text("歌词对齐方式") },
                    onClick = { onShowMenuChange(false); onToggleSyncMode() },
                )
                DropdownMenuItem(
                    text = { Text("设置") },
                    onClick = { onShowMenuChange(false); onOpenSettings() },
                )
                // Exit uses the same onDismiss as the back arrow and the swipe-back gesture.
                DropdownMenuItem(
                    text = { Text("退出") },
                    onClick = { onShowMenuChange(false); onDismiss() },
                )
            }
        }
    }
}

// ========== 浮动按钮组 ==========

/**
 * 垂直浮动按钮组，[hasLyrics] 为 false 时不显示。
 *
 * 按钮列表（从上到下）：
 * - [Icons.Filled.Add]
 * - [Icons.Filled.Remove]
 * - [Icons.Filled.MusicNote]
 */
@Composable
internal fun FloatingButtons(
    hasLyrics: Boolean,
    fontSize: Int,
    lyricDisplayMode: LyricDisplayMode,
    showWaveBackground: Boolean,
    onIncreaseFont: () -> Unit,
    onDecreaseFont: () -> Unit,
    onShowDisplayModeDialog: () -> Unit,
    onToggleWaveBackground: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Without lyrics the function returns before emitting anything, so no layout space is taken.
    if (!hasLyrics) return
    // The 16dp padding is added after the caller's modifier, so the buttons keep that inset inside
    // wherever the caller places them.
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Buttons are emitted top to bottom in this order, 4dp apart, because of spacedBy.
        FloatingCircleButton(icon = Icons.Filled.Add, onClick = onIncreaseFont)
        FloatingCircleButton(icon = Icons.Filled.Remove, onClick = onDecreaseFont)
        FloatingCircleButton(icon = Icons.Filled.MusicNote, onClick = onShowDisplayModeDialog)
    }
}

/**
 * A 44dp round button with a 22dp white icon. clip comes before background and clickable, so both
 * the grey fill and the click ripple are cut to the circle.
 */
@Composable
private fun FloatingCircleButton(
    icon: ImageVector,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(Color.Gray.copy(alpha = 0.4f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }
}

/**
 * 同步工具栏。
 *
 * 显示当前偏移量 ms、 -200/+200 按钮和确认按钮。
 */
@Composable
internal fun SyncToolbar(
    offsetValue: Long,
    onAdjustOffset: (Long) -> Unit,
    onConfirm: () -> Unit,
) {
    // Stateless: offsetValue is shown exactly as given, and the buttons only report deltas of -200
    // and +200. If the caller adds them, starting from 0, two taps of +200 and one of -200 display
    // "200ms".
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SyncAdjustButton("\u2212200ms") { onAdjustOffset(-200) }
        Text(
            text = "${offsetValue}ms",
            color = LrcBlue,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        SyncAdjustButton("+200ms") { onAdjustOffset(200) }
        // The confirm button passes a green color, which its label and tinted background both use.
        SyncAdjustButton("确认", color = Color(0xFF4CAF50), onClick = onConfirm)
    }
}

/**
 * The background is the label color at 20% alpha, so each button's fill matches its text color.
 * Padding comes after clickable, so the touch area includes the padding.
 */
@Composable
private fun SyncAdjustButton(
    text: String,
    color: Color = LrcBlue,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.2f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

// ========== 进度条 + 时间文字 ==========

@Composable
internal fun ProgressBar(
    currentMs: Long,
    totalDurationMs: Long,
    isSeeking: Boolean,
    sliderMax: Float,
    onSeekTo: (Float) -> Unit,
    onSeekFinished: () -> Unit,
) {
    // The slider is fully controlled: it shows currentMs, reports every drag change through
    // onSeekTo and reports the release through onSeekFinished. The caller must feed the dragged
    // value back as currentMs for the thumb to move.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 当前时间
        Text(
            text = currentMs.formatTime(),
            modifier = Modifier.width(40.dp),
            color = LrcTextSecondary,
            fontSize = 11.sp,
        )

        // 进度条
        Slider(
            value = currentMs.toFloat(),
            onValueChange = onSeekTo,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            valueRange = 0f..sliderMax,
            steps = 0,
            colors = SliderDefaults.colors(
                thumbColor = LrcBlue,
                activeTrackColor = LrcBlue,
                inactiveTrackColor = LrcTextSecondary.copy(alpha = 0.3f),
            ),
            onValueChangeFinished = onSeekFinished,
        )

        // 总时长
        Text(
            text = totalDurationMs.formatTime(),
            modifier = Modifier.width(40.dp),
            color = LrcTextSecondary,
            fontSize = 11.sp,
            textAlign = TextAlign.End,
        )
    }
}

// ========== 底部：控制按钮行 ==========

/**
 * 控制按钮行。
 *
 * 从左到右依次为：
 * 1. 变调按钮 + 变调标签 —— [onPitchClick]
 * 2. 上一首
 * 3. 播放 / 暂停（带 200ms Crossfade 动画）
 * 4. 下一首
 * 5. 变速按钮 + 速率标签 —— [onSpeedClick]
 */
@Composable
internal fun ControlRow(
    playStatus: PlayStatus,
    currentPitch: Int,
    playRate: Float,
    onPlayPause: () -> Unit,
    onPreviousSong: () -> Unit,
    onNextSong: () -> Unit,
    onPitchClick: () -> Unit,
    onSpeedClick: () -> Unit,
) {
    // navigationBarsPadding is applied before height, so the navigation-bar inset is added outside
    // the 72dp row. The horizontal and bottom paddings are then taken from inside those 72dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .height(72.dp)
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 变调按钮
        Box(contentAlignment = Alignment.BottomEnd) {
            IconButton(onClick = onPitchClick) {
                Icon(
                    imageVector = Icons.Filled.List,
                    contentDescription = "变调",
                    tint = LrcBlue,
                )
            }
            // A pitch of 0 gives an empty label, 3 gives "+3" and -2 gives "-2", since a negative
            // number already prints its sign.
            val pitchStr = when {
                currentPitch == 0 -> ""
                currentPitch > 0 -> "+$currentPitch"
                else -> "$currentPitch"
            }
            // The label is drawn only for a non-zero pitch. The Box's BottomEnd alignment sets it
            // over the icon's bottom-right corner.
            if (pitchStr.isNotEmpty()) {
                Text(
                    text = pitchStr,
                    modifier = Modifier.padding(end = 4.dp, bottom = 4.dp),
                    color = LrcBlue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // 上一首
        IconButton(onClick = onPreviousSong, modifier = Modifier.size(48.dp)) {
            Icon(
                imageVector = Icons.Filled.SkipPrevious,
                contentDescription = "上一首",
                modifier = Modifier.size(28.dp),
                tint = LrcTextPrimary,
            )
        }

        // 播放/暂停（带动画效果）
        IconButton(onClick = onPlayPause, modifier = Modifier.size(64.dp)) {
            // Crossfade is keyed on a Boolean, so only a switch into or out of Playing animates
            // over 200ms. Every status other than Playing shows the play icon.
            Crossfade(
                targetState = playStatus == PlayStatus.Playing,
                animationSpec = tween(200),
                label = "fullscreen-play-pause",
            ) { isPlaying ->
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "暂停" else "播放",
                    modifier = Modifier.size(36.dp),
                    tint = LrcTextPrimary,
                )
            }
        }

        // 下一首
        IconButton(onClick = onNextSong, modifier = Modifier.size(48.dp)) {
            Icon(
                imageVector = Icons.Filled.SkipNext,
                contentDescription = "下一首模式",
                modifier = Modifier.size(28.dp),
                tint = LrcTextPrimary,
            )
        }

        // 速度
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconButton(onClick = onSpeedClick) {
                Icon(
                    imageVector = Icons.Filled.Speed,
                    contentDescription = "倍数",
                    tint = LrcTextSecondary,
                )
            }
            // A tolerance band is used instead of Float equality. A rate of 1.0 hides the label,
            // and 1.05 shows "1.05".
            if (playRate > 1.0001f || playRate < 0.9999f) {
                Text(
                    text = "%.2f".format(playRate),
                    color = LrcBlue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// ========== 最后一首提示 ==========

@Composable
internal fun LastSongHint(playlistId: Int) {
    // A full-width strip on the panel background with the message text and a small check icon
    // centered together.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LrcPanelBackground)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A playlistId of -1 selects the whole-list message; any other value selects the playlist
        // message.
        val hint = if (playlistId == -1) {
            "当前是全部列表最后一首歌"
        } else {
            "当前是歌单最后一首歌"
        }
        Text(
            text = hint,
            color = LrcTextSecondary,
            fontSize = 14.sp,
        )
        Spacer(Modifier.width(8.dp))
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = LrcTextSecondary,
        )
    }
}

// ========== 下一首提示栏 ==========

@Composable
internal fun NextSongBar(
    nextSongTitle: String,
    onSkip: () -> Unit,
) {
    // The whole row is clickable and calls onSkip. Padding comes after clickable, so the padded
    // area is part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LrcPanelBackground)
            .clickable(onClick = onSkip)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weights 1, 2 and 1 split the width left after the fixed 8dp spacer and 14dp icon.
        // The text gets half of it and is right-aligned against the icon, so the text and icon sit
        // near the middle.
        Spacer(Modifier.weight(1f))
        Text(
            text = "下一首歌: $nextSongTitle",
            modifier = Modifier.weight(2f),
            color = LrcTextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(8.dp))
        Icon(
            imageVector = Icons.Filled.SkipNext,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = LrcTextPrimary,
        )
        Spacer(Modifier.weight(1f))
    }
}

// ========== 变速选择器 ==========

@Composable
private fun SpeedPickerDialog(
    currentRate: Float,
    onRateSelected: (Float) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only these nine rates can be picked. If currentRate is not within 0.001 of one of them, no
    // row is highlighted.
    val rates = listOf(0.5f, 0.75f, 0.9f, 0.95f, 1.0f, 1.05f, 1.1f, 1.25f, 1.5f)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("播放速度") },
        text = {
            Column {
                for (rate in rates) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Selecting a rate applies it and then closes the dialog in the
                                // same click.
                                onRateSelected(rate)
                                onDismiss()
                            }
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // String.format uses the default locale here, so the decimal separator
                        // follows the device locale.
                        Text(
                            text = "%.2f".format(rate),
                            modifier = Modifier.weight(1f),
                            color = if (abs(currentRate - rate) < 0.001f) LrcBlue else LrcTextPrimary,
                            fontSize = 16.sp,
                            fontWeight = if (abs(currentRate - rate) < 0.001f) FontWeight.Bold else FontWeight.Normal,
                        )
                        // The same 0.001 tolerance decides the color, the weight and this check
                        // mark, so all three always agree on which row is current.
                        if (abs(currentRate - rate) < 0.001f) {
                            Text(
                                text = "✓",
                                color = LrcBlue,
                                fontSize = 18.sp,
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("关闭")
            }
        },
        containerColor = LrcPanelBackground,
    )
}

/**
 * Lists the three display modes with a check on the current one, plus a row that toggles the wave
 * background. Only the close button or a dismiss request closes it.
 */
@Composable
private fun DisplayModePickerDialog(
    currentMode: LyricDisplayMode,
    showWaveBackground: Boolean,
    onModeSelected: (LyricDisplayMode) -> Unit,
    onToggleWaveBackground: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Each label is paired with its mode. The list order sets the row order in the dialog.
    val modes = listOf(
        "单行歌词" to LyricDisplayMode.SingleLine,
        "多行歌词" to LyricDisplayMode.MultiLine,
        "单行特效字幕" to LyricDisplayMode.SingleLineEffect,
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("显示方式") },
        text = {
            Column {
                for ((label, mode) in modes) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Only reports the chosen mode. The highlight follows currentMode
                                // when the caller recomposes with the new value.
                                onModeSelected(mode)
                            }
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f),
                            color = if (currentMode == mode) LrcBlue else LrcTextPrimary,
                            fontSize = 16.sp,
                            fontWeight = if (currentMode == mode) FontWeight.Bold else FontWeight.Normal,
                        )
                        if (currentMode == mode) {
                            Text(
                                text = "✓",
                                color = LrcBlue,
                                fontSize = 18.sp,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The toggle row reports a tap without taking a new value. Its label names the
                // action a tap will perform and flips as showWaveBackground changes.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onToggleWaveBackground)
                        .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (showWaveBackground) "关闭水波纹背景" else "开启水波纹背景",
                        modifier = Modifier.weight(1f),
                        color = LrcTextPrimary,
                        fontSize = 16.sp,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("关闭")
            }
        },
        containerColor = LrcPanelBackground,
    )
}

// ========== 工具扩展 ==========

private fun Long.formatTime(): String {
    // Integer division drops the milliseconds, and negative input is clamped to 0. For example,
    // 65432 ms gives 65 s, which formats as "01:05", and 999 ms gives "00:00".
    val totalSeconds = (this / 1000).coerceAtLeast(0L)
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    // Anything from 100 minutes up keeps the seconds but caps the minutes field at 99. For
    // example, 6005000 ms is 100 minutes and 5 seconds and shows "99:05".
    return if (minutes > 99) {
        "%02d:%02d".format(99, minOf(seconds, 59))
    } else {
        "%02d:%02d".format(minutes, seconds)
    }
}
