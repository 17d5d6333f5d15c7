/*
 * Gives the settings screen one object that exposes ConfigManager's settings, forwards every
 * change back to it and holds the open or closed state of the screen's dialogs. Reads come from
 * the re-exposed properties and writes go through the set functions, so every stored value stays
 * in ConfigManager. The dialog flags are Compose state that lives only in this view model and is
 * never written to the configuration. cycleModeLabel turns a stored cyclic-mode integer into the
 * text the screen displays.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alvobex.lrcplayer.context.CYCLIC_MODE_LIST
import com.alvobex.lrcplayer.context.CYCLIC_MODE_NONE
import com.alvobex.lrcplayer.context.CYCLIC_MODE_SINGLE
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.context.SortBy
import com.alvobex.lrcplayer.context.WaveColorTheme
import javax.inject.Inject

/**
 * ConfigManager comes through constructor injection, so one instance backs both the reads and the
 * writes below.
 */
class SettingViewModel @Inject constructor(
    private val config: ConfigManager,
) : ViewModel() {

    // ── 配置 StateFlow（从 ConfigManager 透传）──────
    val enabledVolumeRamp = config.enabledVolumeRamp
    val showNextSongInfo = config.showNextSongInfo
    val cyclicMode = config.cyclicMode
    val fontSize = config.fontSize
    val subtitleFontSize = config.subtitleFontSize
    val fadeOutDuration = config.fadeOutDuration
    val lyricDisplayTime = config.lyricDisplayTime
    val subtitleAdvanceTime = config.subtitleAdvanceTime
    val lyricDisplayMode = config.lyricDisplayMode
    val ignoreEmptyLyrics = config.ignoreEmptyLyrics
    val showWaveBackground = config.showWaveBackground
    val waveColorTheme = config.waveColorTheme
    val sortBy = config.sortBy
    val hostPassword = config.hostPassword
    val autoStartRemoteLyricHost = config.autoStartRemoteLyricHost
    val autoStartWebLyricSync = config.autoStartWebLyricSync
    val enableRemoteAccess = config.enableRemoteAccess
    val remoteLyricCustomFontName = config.remoteLyricCustomFontName
    val lyricFilterEnabled = config.lyricFilterEnabled
    val lyricFilterBlacklist = config.lyricFilterBlacklist

    // ── 弹窗状态 ─────────────────────────────────────────────────
    var showLyricModeDialog by mutableStateOf(false)
    var showWaveThemeDialog by mutableStateOf(false)
    var showCycleModeDialog by mutableStateOf(false)
    var showSortByDialog by mutableStateOf(false)
    var showAboutDialog by mutableStateOf(false)

    // ── 配置修改（直接代理到 ConfigManager）──────────────────────
    fun setEnabledVolumeRamp(v: Boolean) = config.setEnabledVolumeRamp(v)
    fun setShowNextSongInfo(v: Boolean) = config.setShowNextSongInfo(v)
    fun setCyclicMode(v: Int) = config.setCyclicMode(v)
    fun setFontSize(v: String) = config.setFontSize(v)
    fun setSubtitleFontSize(v: String) = config.setSubtitleFontSize(v)
    fun setFadeOutDuration(v: String) = config.setFadeOutDuration(v)
    fun setLyricDisplayTime(v: String) = config.setLyricDisplayTime(v)
    fun setSubtitleAdvanceTime(v: String) = config.setSubtitleAdvanceTime(v)
    fun setLyricDisplayMode(v: LyricDisplayMode) = config.setLyricDisplayMode(v)
    fun setIgnoreEmptyLyrics(v: Boolean) = config.setIgnoreEmptyLyrics(v)
    fun setShowWaveBackground(v: Boolean) = config.setShowWaveBackground(v)
    fun setWaveColorTheme(v: WaveColorTheme) = config.setWaveColorTheme(v)
    fun setSortBy(v: SortBy) = config.setSortBy(v)
    fun setHostPassword(v: String) = config.setHostPassword(v)
    fun setAutoStartRemoteLyricHost(v: Boolean) = config.setAutoStartRemoteLyricHost(v)
    fun setAutoStartWebLyricSync(v: Boolean) = config.setAutoStartWebLyricSync(v)
    fun setEnableRemoteAccess(v: Boolean) = config.setEnableRemoteAccess(v)
    fun setLyricFilterEnabled(v: Boolean) = config.setLyricFilterEnabled(v)

    // ── 工具方法 ──────────────────────────────
    fun cycleModeLabel(mode: Int) = when (mode) {
        CYCLIC_MODE_NONE -> "不循环"; CYCLIC_MODE_SINGLE -> "单曲循环"; CYCLIC_MODE_LIST -> "列表循环"; else -> "不循环"
    }
}
