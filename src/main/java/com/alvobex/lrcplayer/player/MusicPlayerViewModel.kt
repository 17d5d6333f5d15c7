/*
 * Gives a player screen its playback and lyric state by passing through flows from PlayContext and
 * LyricsViewModel unchanged, and holds three UI-only flags (fullscreen, pitch popup, speed popup)
 * that callers set directly. Font size is kept in ConfigManager as a string, so the two font
 * methods parse it, step it by 2, clamp it and write it back. The lyric reload runs in
 * viewModelScope, so it ends when the ViewModel is cleared.
 */
package com.alvobex.lrcplayer.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.lyric.LyricLine
import com.alvobex.lrcplayer.lyric.LyricsViewModel
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.PlayStatus
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MusicPlayerViewModel @Inject constructor(
    private val playContext: PlayContext,
    private val lyricsViewModel: LyricsViewModel,
    val configManager: ConfigManager
) : ViewModel() {

    val currentMusic: StateFlow<FileInfo?> = playContext.currentMusic
    val lyrics: StateFlow<List<LyricLine>> = lyricsViewModel.lyrics
    val currentSubtitleIndex: StateFlow<Int> = lyricsViewModel.currentSubtitleIndex
    val currentLyricIndex: StateFlow<Int> = lyricsViewModel.currentLyricIndex
    val currentTimeMs: StateFlow<Long> = playContext.currentTimeMs
    val playStatus: StateFlow<PlayStatus> = playContext.playStatus

    private val _isFullscreen = MutableStateFlow(false)
    val isFullscreen: StateFlow<Boolean> = _isFullscreen.asStateFlow()

    private val _showPitchPopup = MutableStateFlow(false)
    val showPitchPopup: StateFlow<Boolean> = _showPitchPopup.asStateFlow()

    private val _showSpeedPopup = MutableStateFlow(false)
    val showSpeedPopup: StateFlow<Boolean> = _showSpeedPopup.asStateFlow()

    fun setFullscreen(fullscreen: Boolean) {
        _isFullscreen.value = fullscreen
    }

    fun setShowPitchPopup(show: Boolean) {
        _showPitchPopup.value = show
    }

    fun setShowSpeedPopup(show: Boolean) {
        _showSpeedPopup.value = show
    }

    fun reloadLRC() {
        viewModelScope.launch {
            playContext.updateCurrentLRC()
        }
    }

    fun increaseFontSize() {
        // A stored size that does not parse as an integer falls back to 30, so "abc" becomes 32
        // after one increase.
        val currentSize = configManager.fontSize.value.toIntOrNull() ?: 30
        // Clamping keeps the size within 12..60, so 59 goes to 60 rather than 61, and a stored 100
        // drops straight to 60.
        val newSize = (currentSize + 2).coerceIn(12, 60)
        configManager.setFontSize(newSize.toString())
    }

    fun decreaseFontSize() {
        val currentSize = configManager.fontSize.value.toIntOrNull() ?: 30
        // At the lower bound the step is clamped too, so 13 goes to 12 and 12 stays at 12.
        val newSize = (currentSize - 2).coerceIn(12, 60)
        configManager.setFontSize(newSize.toString())
    }
}
