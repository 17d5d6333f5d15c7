/*
 * Renders the full-screen player: a top bar, a middle area with lyrics or the cover plus floating
 * buttons, an optional sync toolbar, a progress slider, the play controls and a next-song hint.
 * Display data comes from State holders read inside invoke, so changes to them trigger
 * recomposition. User actions write back through the MutableState holders, the view model's font
 * methods and PlayContext calls such as seek, play, pause and song switching. The plain Boolean,
 * Long, Float and FileInfo parameters are fixed vals, so they only change when a new instance is
 * built.
 */
package com.alvobex.lrcplayer.player.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.lyric.LRCPreviewView
import com.alvobex.lrcplayer.lyric.LRCSubtitleView
import com.alvobex.lrcplayer.lyric.LyricLine
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.player.MusicPlayerViewModel
import com.alvobex.lrcplayer.ui.theme.lrcBackground

/**
 * The MutableState holders are shared with whoever built this instance, so toggling sync mode,
 * menus, popups, the wave background or slider dragging here is visible to that caller as well.
 */
internal class MusicPlayerScreenContent(
    private val onDismiss: () -> Unit,
    private val viewModel: MusicPlayerViewModel,
    private val onOpenSettings: () -> Unit,
    private val hasLyrics: Boolean,
    private val displayTimeMs: Long,
    private val maxValue: Float,
    private val playContext: PlayContext,
    private val playStatusState: State<PlayStatus>,
    private val isLastSong: Boolean,
    private val nextSong: FileInfo?,
    private val currentMusicState: State<FileInfo?>,
    private val isSyncModeState: MutableState<Boolean>,
    private val showTopBarMenuState: MutableState<Boolean>,
    private val lyricsState: State<List<LyricLine>>,
    private val currentSubtitleIndexState: State<Int>,
    private val tempOffsetState: MutableState<Long>,
    private val fontSizeStrState: State<String>,
    private val lyricDisplayModeState: State<LyricDisplayMode>,
    private val showWaveBackgroundState: MutableState<Boolean>,
    private val showDisplayModeDialogState: MutableState<Boolean>,
    private val totalDurationState: State<Long>,
    private val isDraggingState: MutableState<Boolean>,
    private val sliderValueState: MutableState<Float>,
    private val currentPitchState: State<Int>,
    private val currentPlayRateState: State<Float>,
    private val showPitchPopupState: MutableState<Boolean>,
    private val showSpeedPopupState: MutableState<Boolean>,
    private val showNextSongInfoState: State<Boolean>
) {
    /**
     * As an operator, invoke lets a built instance be called like a composable function inside a
     * composition.
     */
    @Composable
    operator fun invoke() {
        // The song and status are read once for the tree, but the click lambdas below read
        // playStatusState at tap time, so they act on the status current when tapped.
        val currentMusic = currentMusicState.value
        val status = playStatusState.value
        Box(modifier = Modifier
            .fillMaxSize()
            .background(lrcBackground)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Toggling sync mode here flips the shared flag that decides whether the sync
                // toolbar further down is shown.
                TopBar(
                    currentMusic?.name,
                    onDismiss = onDismiss,
                    onIncreaseFont = {viewModel.increaseFontSize()},
                    onDecreaseFont = {viewModel.decreaseFontSize()},
                    onToggleSyncMode = { isSyncModeState.value = !isSyncModeState.value },
                    onOpenSettings = onOpenSettings,
                    showTopBarMenuState.value,
                    {showTopBarMenuState.value = it}
                )
                // The weight gives the lyric or cover area all height left after the top bar,
                // toolbar, progress bar, controls and next-song row.
                Box(modifier = Modifier.weight(1f)) {
                    // Three cases are handled: lyrics with waves show subtitles, lyrics without
                    // waves show the tappable list, and no lyrics shows the cover.
                    if (hasLyrics && showWaveBackgroundState.value) {
                        // With the wave background on, the lyrics are drawn as subtitles in the
                        // chosen display mode over the waves.
                        LRCSubtitleView(
                            lyricsState.value,
                            currentSubtitleIndexState.value,
                            viewModel.configManager,
                            modifier = Modifier.fillMaxSize(),
                        )
                    } else if (hasLyrics) {
                        // Tapping a line seeks using line.time in seconds and the offset in ms.
                        // For example, a time of 12.5 with a 500 ms offset gives 12.5 − 0.5 − 1.0
                        // = 11.0, which seeks to 11000 ms. A time of 0.4 with no offset gives
                        // −0.6, clamped to 0.
                        LRCPreviewView(
                            lyricsState.value,
                            // The list follows the lyric display advance, the subtitles above
                            // the subtitle advance.
                            viewModel.currentLyricIndex.collectAsStateWithLifecycle().value,
                            onLyricClick = { line, index ->
                                // Jump to one second before the line, shifted by the sync offset
                                playContext.seek(
                                    (((line.time - (tempOffsetState.value / 1000.0)) - 1.0).coerceAtLeast(
                                        0.0
                                    ) * 1000).toLong()
                                )
                                if (playStatusState.value != PlayStatus.Playing) {
                                    // A tap while paused or stopped also starts playback. A tap
                                    // while playing only seeks.
                                    playContext.play()
                                }
                            },
                            viewModel.configManager,
                            modifier = Modifier.fillMaxSize(),
                        )
                    } else {
                        Box(
                            modifier = Modifier.fillMaxSize().padding(24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            var modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp)
                            // When no song is loaded, currentMusic is null, so a null path is
                            // passed.
                            CoverView(currentMusic?.filePath, modifier, 12.dp)
                        }
                    }
                    // The setting is parsed as a float and truncated, so "28.7" becomes 28. Any
                    // text that is not a number falls back to 30.
                    var fontSizeInt = fontSizeStrState.value.toFloatOrNull()?.toInt() ?: 30
                    // It is drawn after the lyric or cover content in the same Box, so the buttons
                    // sit on top of it at the bottom-right corner.
                    FloatingButtons(
                        hasLyrics = hasLyrics,
                        fontSize = fontSizeInt,
                        lyricDisplayModeState.value,
                        showWaveBackground = showWaveBackgroundState.value,
                        onIncreaseFont = { viewModel.increaseFontSize() },
                        onDecreaseFont = { viewModel.decreaseFontSize() },
                        onShowDisplayModeDialog = { showDisplayModeDialogState.value = true },
                        onToggleWaveBackground = {
                            showWaveBackgroundState.value = showWaveBackgroundState.value.not()
                        },
                        modifier = Modifier.align(Alignment.BottomEnd)
                    )
                }
                if (isSyncModeState.value && hasLyrics) {
                    // The delta is added to the offset in ms, the same offset used when seeking
                    // from a tapped lyric line. Confirming leaves sync mode and resets the offset
                    // to 0, so later taps are no longer shifted.
                    SyncToolbar(
                        offsetValue = tempOffsetState.value,
                        onAdjustOffset = { delta -> tempOffsetState.value += delta },
                        onConfirm = {
                            isSyncModeState.value = false
                            tempOffsetState.value = 0L
                        }
                    )
                }
                // While dragging, only the slider value and the dragging flag change. The seek
                // happens once, on release, to the slider value truncated to whole ms. The flag is
                // cleared only after that seek is issued.
                ProgressBar(
                    currentMs = displayTimeMs,
                    totalDurationMs = totalDurationState.value,
                    isSeeking = isDraggingState.value,
                    maxValue,
                    onSeekTo = { isDraggingState.value = true; sliderValueState.value = it },
                    onSeekFinished = {
                        playContext.seek(
                            sliderValueState.value.toLong()
                        )
                        isDraggingState.value = false
                    })
                // The previous and next buttons both pass true, and play/pause chooses its action
                // from the status at tap time.
                ControlRow(
                    status,
                    currentPitchState.value,
                    currentPlayRateState.value,
                    onPlayPause = {
                        if (playStatusState.value == PlayStatus.Playing) playContext.pause() else playContext.play()
                    },
                    onPreviousSong = { playContext.playPreviousSong(true) },
                    onNextSong = { playContext.playNextSong(true) },
                    onPitchClick = { showPitchPopupState.value = true },
                    onSpeedClick = { showSpeedPopupState.value = true }
                )
                // The row appears only when a song is loaded and the setting is on. The last song
                // gets a hint built from the selected tab. Otherwise the bar shows the next song,
                // and nothing appears when nextSong is null.
                if (currentMusic != null && showNextSongInfoState.value) {
                    if (isLastSong) LastSongHint(playContext.selectedTab.value)
                    else nextSong?.let {
                        // Skipping stops current playback first, then switches to the song shown
                        // in the bar.
                        NextSongBar(
                            it.name,
                            onSkip = {
                                playContext.stop()
                                playContext.switchToRemoteSong(it, true)
                            })
                    }
                }
            }
        }
    }
}
