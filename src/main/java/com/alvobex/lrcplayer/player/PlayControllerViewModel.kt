/*
 * Backs the playback controls by passing through PlayContext flows and forwarding seek, pitch,
 * rate, track and play/pause commands to PlayContext. It also keeps its own previous/next
 * availability flags and a copy of the selected tab. Two coroutines started in init keep this
 * state current: one mirrors selectedTab, and the other recomputes navigation whenever play time
 * or status changes. Helper methods turn pitch, rate and milliseconds into display strings.
 */
package com.alvobex.lrcplayer.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.PlayStatus
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class PlayControllerViewModel @Inject constructor(
    private val playContext: PlayContext
) : ViewModel() {

    private var navRefreshJob: Job? = null

    val currentTimeMs: StateFlow<Long> = playContext.currentTimeMs
    val currentSongTotalDuration: StateFlow<Long> = playContext.currentSongTotalDurationMs
    val playStatus: StateFlow<PlayStatus> = playContext.playStatus
    val currentPitch: StateFlow<Int> = playContext.currentPitch
    val currentPlayRate: StateFlow<Float> = playContext.currentPlayRate
    val currentMusic: StateFlow<FileInfo?> = playContext.currentMusic

    private val _hasPreviousSong = MutableStateFlow(false)
    val hasPreviousSong: StateFlow<Boolean> = _hasPreviousSong.asStateFlow()

    private val _hasNextSong = MutableStateFlow(false)
    val hasNextSong: StateFlow<Boolean> = _hasNextSong.asStateFlow()

    private val _currentTab = MutableStateFlow(-1)
    val currentTab: StateFlow<Int> = _currentTab.asStateFlow()

    init {
        // Read current tab
        _currentTab.value = playContext.selectedTab.value

        // Keep _currentTab in sync
        viewModelScope.launch {
            playContext.selectedTab.collect { tab ->
                if (_currentTab.value != tab) {
                    _currentTab.value = tab
                    refreshNav()
                }
            }
        }

        // Refresh navigation state whenever the play time or status changes
        viewModelScope.launch {
            // combine emits once both flows have a value and then on every change to either one,
            // so during playback refreshNav runs on each time tick.
            combine(
                playContext.currentTimeMs,
                playContext.playStatus
            ) { _, _ -> Unit }
                .collect {
                    refreshNav()
                }
        }
    }

    internal fun refreshNav() {
        // The flags are polled from PlayContext instead of observed, so they are only as current
        // as the most recent tab, time or status emission.
        _hasPreviousSong.value = playContext.hasPreviousSong()
        _hasNextSong.value = playContext.hasNextSong()
    }

    fun seek(timeMs: Long) {
        playContext.seek(timeMs)
    }

    fun setPitch(pitch: Int) {
        playContext.setPitch(pitch)
    }

    fun setPlayRate(rate: Float) {
        playContext.setPlayRate(rate)
    }

    fun playPreviousSong() {
        playContext.playPreviousSong(true)
    }

    fun playNextSong() {
        playContext.playNextSong(true)
    }

    fun playOrPause() {
        // Any status other than Playing starts playback, so this acts as a toggle.
        if (playContext.playStatus.value == PlayStatus.Playing) {
            playContext.pause()
        } else {
            playContext.play()
        }
    }

    fun getPitchStr(): String {
        val pitch = currentPitch.value
        // For example, 3 gives "+3", -2 gives "-2", and 0 gives an empty label.
        return when {
            pitch == 0 -> ""
            pitch > 0 -> "+$pitch"
            else -> "$pitch"
        }
    }

    fun getPlayRateStr(): String {
        val rate = currentPlayRate.value
        // The 0.0001 tolerance treats float values near 1.0 as normal speed with no label; 1.25
        // becomes "1.25" using the default locale's decimal separator.
        return if (rate > 1.0001f || rate < 0.9999f) {
            String.format("%.2f", rate)
        } else ""
    }

    fun formatTime(ms: Long): String {
        // Negative times clamp to 0; for example, 125999 ms truncates to 125 s and shows "02:05".
        val totalSeconds = (ms / 1000).coerceAtLeast(0)
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Minutes are capped so the field stays two digits: 6000 s would give 100 minutes but
        // shows "99:00".
        return String.format("%02d:%02d", minutes.coerceAtMost(99), seconds.coerceAtMost(59))
    }

    fun setSelectedTab(index: Int) {
        playContext.setSelectedTab(index)
    }

    fun disableCheckProgress() {
    }

    fun enableCheckProgress() {
    }

    override fun onCleared() {
        super.onCleared()
        navRefreshJob?.cancel()
    }
}
