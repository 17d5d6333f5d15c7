/*
 * Keeps the app's settings in memory as StateFlows backed by one Preferences DataStore. On
 * creation a coroutine reads a single snapshot of the store into each flow that has a key, filling
 * defaults for missing keys, then completes the loaded signal. For each keyed flow a collector
 * waits for that signal and writes its values back under its key, storing enums as ordinals and
 * the blacklist as a string set. Setters only assign flow values, a few clamping first, so writes
 * happen asynchronously on the IO scope. Code that needs stored values at start-up waits through
 * awaitLoaded first.
 */
package com.alvobex.lrcplayer.context

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * The preferencesDataStore delegate gives one DataStore per process for the lrc_config file;
 * ConfigDataStoreModule passes this same instance to Hilt, and it must stay the only DataStore
 * opened on that file in the process, since DataStore rejects several active instances for one
 * file.
 */
internal val Context.configDataStore by preferencesDataStore(
    name = "lrc_config",
)

/**
 * Cyclic modes are plain Ints saved under cyclicMode; setCyclicMode clamps into NONE..LIST, while
 * loading takes the stored Int as it is and getCycleModeStr sends any other value to its else
 * label.
 */
const val CYCLIC_MODE_NONE: Int = 0
const val CYCLIC_MODE_SINGLE: Int = 1
const val CYCLIC_MODE_LIST: Int = 2

/**
 * Must stay a single instance: each instance launches its own loader and collectors, so two
 * instances would both write the same keys.
 */
@Singleton
class ConfigManager @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    /**
     * IO dispatcher for DataStore reads and edits; with SupervisorJob the children do not cancel
     * each other, and nothing here cancels the scope, so the collectors live as long as the
     * instance.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Completed exactly once, at the end of the load coroutine; the persist collectors and
     * awaitLoaded suspend on it until then.
     */
    private val loaded = CompletableDeferred<Unit>()

    // -- General settings --
    private val _enabledVolumeRamp = MutableStateFlow(true)
    val enabledVolumeRamp: StateFlow<Boolean> = _enabledVolumeRamp.asStateFlow()

    private val _showNextSongInfo = MutableStateFlow(true)
    val showNextSongInfo: StateFlow<Boolean> = _showNextSongInfo.asStateFlow()

    private val _cyclicMode = MutableStateFlow(CYCLIC_MODE_NONE) // 0: None, 1: Single, 2: List
    val cyclicMode: StateFlow<Int> = _cyclicMode.asStateFlow()

    /**
     * Font size, fade-out and timing settings are held as text such as "30" or "2.0"; their
     * setters store whatever string they receive without checking it.
     */
    private val _fontSize = MutableStateFlow("30")
    val fontSize: StateFlow<String> = _fontSize.asStateFlow()

    private val _subtitleFontSize = MutableStateFlow("100")
    val subtitleFontSize: StateFlow<String> = _subtitleFontSize.asStateFlow()

    private val _fadeOutDuration = MutableStateFlow("2.0")
    val fadeOutDuration: StateFlow<String> = _fadeOutDuration.asStateFlow()

    private val _lyricDisplayTime = MutableStateFlow("0.5")
    val lyricDisplayTime: StateFlow<String> = _lyricDisplayTime.asStateFlow()

    private val _subtitleAdvanceTime = MutableStateFlow("0.8")
    val subtitleAdvanceTime: StateFlow<String> = _subtitleAdvanceTime.asStateFlow()

    private val _darkMode = MutableStateFlow(false)
    val darkMode: StateFlow<Boolean> = _darkMode.asStateFlow()

    // -- Remote / Host --
    private val _remoteDisplayType = MutableStateFlow(RemoteDisplayType.Text)
    val remoteDisplayType: StateFlow<RemoteDisplayType> = _remoteDisplayType.asStateFlow()

    private val _remoteDisplayText = MutableStateFlow("雪人极简音乐播放器")
    val remoteDisplayText: StateFlow<String> = _remoteDisplayText.asStateFlow()

    private val _remoteBackgroundVideoEnabled = MutableStateFlow(false)
    val remoteBackgroundVideoEnabled: StateFlow<Boolean> = _remoteBackgroundVideoEnabled.asStateFlow()

    private val _remoteBackgroundVideoOpacity = MutableStateFlow(0.5)
    val remoteBackgroundVideoOpacity: StateFlow<Double> = _remoteBackgroundVideoOpacity.asStateFlow()

    private val _idleVideoScalingMode = MutableStateFlow(VideoScalingMode.Fit)
    val idleVideoScalingMode: StateFlow<VideoScalingMode> = _idleVideoScalingMode.asStateFlow()

    private val _backgroundVideoScalingMode = MutableStateFlow(VideoScalingMode.Cover)
    val backgroundVideoScalingMode: StateFlow<VideoScalingMode> = _backgroundVideoScalingMode.asStateFlow()

    private val _sortBy = MutableStateFlow(SortBy.ModificationDate)
    val sortBy: StateFlow<SortBy> = _sortBy.asStateFlow()

    private val _hostPassword = MutableStateFlow("")
    val hostPassword: StateFlow<String> = _hostPassword.asStateFlow()

    private val _lyricDisplayMode = MutableStateFlow(LyricDisplayMode.SingleLine)
    val lyricDisplayMode: StateFlow<LyricDisplayMode> = _lyricDisplayMode.asStateFlow()

    private val _ignoreEmptyLyrics = MutableStateFlow(false)
    val ignoreEmptyLyrics: StateFlow<Boolean> = _ignoreEmptyLyrics.asStateFlow()

    private val _showNumberInsteadOfFirstChar = MutableStateFlow(true)
    val showNumberInsteadOfFirstChar: StateFlow<Boolean> = _showNumberInsteadOfFirstChar.asStateFlow()

    private val _autoStartRemoteLyricHost = MutableStateFlow(false)
    val autoStartRemoteLyricHost: StateFlow<Boolean> = _autoStartRemoteLyricHost.asStateFlow()

    private val _autoStartWebLyricSync = MutableStateFlow(false)
    val autoStartWebLyricSync: StateFlow<Boolean> = _autoStartWebLyricSync.asStateFlow()

    private val _autoPlayMatchingVideo = MutableStateFlow(true)
    val autoPlayMatchingVideo: StateFlow<Boolean> = _autoPlayMatchingVideo.asStateFlow()

    private val _enableRemoteAccess = MutableStateFlow(false)
    val enableRemoteAccess: StateFlow<Boolean> = _enableRemoteAccess.asStateFlow()

    private val _remoteLyricScrollAnimationEnabled = MutableStateFlow(false)
    val remoteLyricScrollAnimationEnabled: StateFlow<Boolean> = _remoteLyricScrollAnimationEnabled.asStateFlow()

    private val _showWaveBackground = MutableStateFlow(true)
    val showWaveBackground: StateFlow<Boolean> = _showWaveBackground.asStateFlow()

    private val _waveColorTheme = MutableStateFlow(WaveColorTheme.Melancholy)
    val waveColorTheme: StateFlow<WaveColorTheme> = _waveColorTheme.asStateFlow()

    private val _lyricFilterEnabled = MutableStateFlow(false)
    val lyricFilterEnabled: StateFlow<Boolean> = _lyricFilterEnabled.asStateFlow()

    /**
     * Held as a List but saved as a string set, so duplicates are dropped and the order after
     * reload follows the set's iteration order, not the order of insertion.
     */
    private val _lyricFilterBlacklist = MutableStateFlow<List<String>>(emptyList())
    val lyricFilterBlacklist: StateFlow<List<String>> = _lyricFilterBlacklist.asStateFlow()

    private val _remoteLyricStrokeEnabled = MutableStateFlow(true)
    val remoteLyricStrokeEnabled: StateFlow<Boolean> = _remoteLyricStrokeEnabled.asStateFlow()

    private val _remoteLyricStrokeColorHex = MutableStateFlow("#000000")
    val remoteLyricStrokeColorHex: StateFlow<String> = _remoteLyricStrokeColorHex.asStateFlow()

    private val _remoteLyricStrokeWidth = MutableStateFlow(2.0)
    val remoteLyricStrokeWidth: StateFlow<Double> = _remoteLyricStrokeWidth.asStateFlow()

    private val _remoteLyricCustomFontName = MutableStateFlow("")
    val remoteLyricCustomFontName: StateFlow<String> = _remoteLyricCustomFontName.asStateFlow()

    private val _remoteLyricCustomFontFilePath = MutableStateFlow("")
    val remoteLyricCustomFontFilePath: StateFlow<String> = _remoteLyricCustomFontFilePath.asStateFlow()

    /**
     * Kept at 1 or more by both the load code and the setter.
     */
    private val _remoteCacheSizeGB = MutableStateFlow(2)
    val remoteCacheSizeGB: StateFlow<Int> = _remoteCacheSizeGB.asStateFlow()

    // Last played music path
    private val _lastPlayedMusicPath = MutableStateFlow("")
    val lastPlayedMusicPath: StateFlow<String> = _lastPlayedMusicPath.asStateFlow()

    // Last played music tab index, -1 when none
    private val _lastPlayedMusicTab = MutableStateFlow(-1)
    val lastPlayedMusicTab: StateFlow<Int> = _lastPlayedMusicTab.asStateFlow()

    private val _remoteAutoDownloadLRC = MutableStateFlow(true)
    val remoteAutoDownloadLRC: StateFlow<Boolean> = _remoteAutoDownloadLRC.asStateFlow()

    private val _remotePreloadAudio = MutableStateFlow(false)
    val remotePreloadAudio: StateFlow<Boolean> = _remotePreloadAudio.asStateFlow()

    /**
     * The loader and all collectors start concurrently on IO; launch order gives no run order, and
     * only the loaded signal makes the collectors start after the flows hold stored values.
     */
    init {
        // Load all settings on init
        scope.launch {
            // Reads one snapshot only; later changes made to the DataStore outside these flows are
            // not copied back, so the flows stay the in-memory source of truth for readers.
            val prefs = dataStore.data.first()
            _enabledVolumeRamp.value = prefs[KEY_ENABLED_VOLUME_RAMP] ?: true
            _showNextSongInfo.value = prefs[KEY_SHOW_NEXT_SONG_INFO] ?: true
            _cyclicMode.value = prefs[KEY_CYCLIC_MODE] ?: CYCLIC_MODE_NONE
            _fontSize.value = prefs[KEY_FONT_SIZE] ?: "30"
            _subtitleFontSize.value = prefs[KEY_SUBTITLE_FONT_SIZE] ?: "100"
            _fadeOutDuration.value = prefs[KEY_FADE_OUT_DURATION] ?: "2.0"
            _lyricDisplayTime.value = prefs[KEY_LYRIC_DISPLAY_TIME] ?: "0.5"
            _subtitleAdvanceTime.value = prefs[KEY_SUBTITLE_ADVANCE_TIME] ?: "0.8"
            // Enum settings are read as stored ordinals and mapped through fromInt; a missing key
            // gives the default ordinal and an out-of-range one falls back, e.g. a stored 7 gives
            // Text because RemoteDisplayType only has indexes 0..2.
            _remoteDisplayType.value = RemoteDisplayType.fromInt(prefs[KEY_REMOTE_DISPLAY_TYPE] ?: 0)
            _remoteDisplayText.value = prefs[KEY_REMOTE_DISPLAY_TEXT] ?: "雪人极简音乐播放器"
            _remoteBackgroundVideoEnabled.value = prefs[KEY_REMOTE_BG_VIDEO_ENABLED] ?: false
            _remoteBackgroundVideoOpacity.value = prefs[KEY_REMOTE_BG_VIDEO_OPACITY] ?: 0.5
            _idleVideoScalingMode.value = VideoScalingMode.fromInt(prefs[KEY_IDLE_VIDEO_SCALING] ?: 0)
            // Default ordinal 1 gives Cover, matching this flow's initial value; the idle mode's
            // default 0 gives Fit.
            _backgroundVideoScalingMode.value = VideoScalingMode.fromInt(prefs[KEY_BG_VIDEO_SCALING] ?: 1)
            _sortBy.value = SortBy.fromInt(prefs[KEY_SORT_BY] ?: 0)
            _hostPassword.value = prefs[KEY_HOST_PASSWORD] ?: ""
            _lyricDisplayMode.value = LyricDisplayMode.fromInt(prefs[KEY_LYRIC_DISPLAY_MODE] ?: 0)
            _ignoreEmptyLyrics.value = prefs[KEY_IGNORE_EMPTY_LYRICS] ?: false
            _showNumberInsteadOfFirstChar.value = prefs[KEY_SHOW_NUMBER_INSTEAD] ?: true
            _autoStartRemoteLyricHost.value = prefs[KEY_AUTO_START_REMOTE_HOST] ?: false
            _autoStartWebLyricSync.value = prefs[KEY_AUTO_START_WEB_SYNC] ?: false
            _autoPlayMatchingVideo.value = prefs[KEY_AUTO_PLAY_MATCHING_VIDEO] ?: true
            _enableRemoteAccess.value = prefs[KEY_ENABLE_REMOTE_ACCESS] ?: false
            _remoteLyricScrollAnimationEnabled.value = prefs[KEY_REMOTE_SCROLL_ANIM] ?: false
            _showWaveBackground.value = prefs[KEY_SHOW_WAVE_BG] ?: true
            _waveColorTheme.value = WaveColorTheme.fromInt(prefs[KEY_WAVE_COLOR_THEME] ?: 0)
            _lyricFilterEnabled.value = prefs[KEY_LYRIC_FILTER_ENABLED] ?: false
            // A missing key gives an empty list; otherwise the stored set is copied into a list.
            _lyricFilterBlacklist.value = (prefs[KEY_LYRIC_FILTER_BLACKLIST] ?: emptySet()).toList()
            _remoteLyricStrokeEnabled.value = prefs[KEY_REMOTE_STROKE_ENABLED] ?: true
            _remoteLyricStrokeColorHex.value = prefs[KEY_REMOTE_STROKE_COLOR] ?: "#000000"
            _remoteLyricStrokeWidth.value = prefs[KEY_REMOTE_STROKE_WIDTH] ?: 2.0
            _remoteLyricCustomFontName.value = prefs[KEY_REMOTE_FONT_NAME] ?: ""
            _remoteLyricCustomFontFilePath.value = prefs[KEY_REMOTE_FONT_PATH] ?: ""
            // A stored 0 or negative size loads as 1, just as setRemoteCacheSizeGB would store it.
            _remoteCacheSizeGB.value = (prefs[KEY_REMOTE_CACHE_SIZE_GB] ?: 2).coerceAtLeast(1)
            _remoteAutoDownloadLRC.value = prefs[KEY_REMOTE_AUTO_DL_LRC] ?: true
            _remotePreloadAudio.value = prefs[KEY_REMOTE_PRELOAD_AUDIO] ?: false
            _lastPlayedMusicPath.value = prefs[KEY_LAST_PLAYED_MUSIC_PATH] ?: ""
            _lastPlayedMusicTab.value = prefs[KEY_LAST_PLAYED_MUSIC_TAB] ?: -1
            // Releases every waiting collector and awaitLoaded caller. Each collector's first
            // emission is the flow's current value, so it writes that back once, which also stores
            // the defaults that filled in for missing keys.
            loaded.complete(Unit)
        }

        // Persist changes back to DataStore
        launchPersist(_enabledVolumeRamp, KEY_ENABLED_VOLUME_RAMP)
        // Each persist collector waits for the load above, so it first sees the loaded value and
        // never writes a default back over a stored one.
        launchPersist(_showNextSongInfo, KEY_SHOW_NEXT_SONG_INFO)
        launchPersist(_cyclicMode, KEY_CYCLIC_MODE)
        launchPersist(_fontSize, KEY_FONT_SIZE)
        launchPersist(_subtitleFontSize, KEY_SUBTITLE_FONT_SIZE)
        launchPersist(_fadeOutDuration, KEY_FADE_OUT_DURATION)
        launchPersist(_lyricDisplayTime, KEY_LYRIC_DISPLAY_TIME)
        launchPersist(_subtitleAdvanceTime, KEY_SUBTITLE_ADVANCE_TIME)
        // Enum flows go through launchPersistEnum and are saved as ordinals under Int keys, so
        // reordering or inserting entries in an enum changes what already saved numbers mean.
        launchPersistEnum(_remoteDisplayType, KEY_REMOTE_DISPLAY_TYPE)
        launchPersist(_remoteDisplayText, KEY_REMOTE_DISPLAY_TEXT)
        launchPersist(_remoteBackgroundVideoEnabled, KEY_REMOTE_BG_VIDEO_ENABLED)
        launchPersist(_remoteBackgroundVideoOpacity, KEY_REMOTE_BG_VIDEO_OPACITY)
        launchPersistEnum(_idleVideoScalingMode, KEY_IDLE_VIDEO_SCALING)
        launchPersistEnum(_backgroundVideoScalingMode, KEY_BG_VIDEO_SCALING)
        launchPersistEnum(_sortBy, KEY_SORT_BY)
        launchPersist(_hostPassword, KEY_HOST_PASSWORD)
        launchPersistEnum(_lyricDisplayMode, KEY_LYRIC_DISPLAY_MODE)
        launchPersist(_ignoreEmptyLyrics, KEY_IGNORE_EMPTY_LYRICS)
        launchPersist(_showNumberInsteadOfFirstChar, KEY_SHOW_NUMBER_INSTEAD)
        launchPersist(_autoStartRemoteLyricHost, KEY_AUTO_START_REMOTE_HOST)
        launchPersist(_autoStartWebLyricSync, KEY_AUTO_START_WEB_SYNC)
        launchPersist(_autoPlayMatchingVideo, KEY_AUTO_PLAY_MATCHING_VIDEO)
        launchPersist(_enableRemoteAccess, KEY_ENABLE_REMOTE_ACCESS)
        launchPersist(_remoteLyricScrollAnimationEnabled, KEY_REMOTE_SCROLL_ANIM)
        launchPersist(_showWaveBackground, KEY_SHOW_WAVE_BG)
        launchPersistEnum(_waveColorTheme, KEY_WAVE_COLOR_THEME)
        launchPersist(_lyricFilterEnabled, KEY_LYRIC_FILTER_ENABLED)
        // The blacklist needs launchPersistSet because its key holds a Set while the flow holds a
        // List.
        launchPersistSet(_lyricFilterBlacklist, KEY_LYRIC_FILTER_BLACKLIST)
        launchPersist(_remoteLyricStrokeEnabled, KEY_REMOTE_STROKE_ENABLED)
        launchPersist(_remoteLyricStrokeColorHex, KEY_REMOTE_STROKE_COLOR)
        launchPersist(_remoteLyricStrokeWidth, KEY_REMOTE_STROKE_WIDTH)
        launchPersist(_remoteLyricCustomFontName, KEY_REMOTE_FONT_NAME)
        launchPersist(_remoteLyricCustomFontFilePath, KEY_REMOTE_FONT_PATH)
        launchPersist(_remoteCacheSizeGB, KEY_REMOTE_CACHE_SIZE_GB)
        launchPersist(_remoteAutoDownloadLRC, KEY_REMOTE_AUTO_DL_LRC)
        launchPersist(_remotePreloadAudio, KEY_REMOTE_PRELOAD_AUDIO)
        launchPersist(_lastPlayedMusicPath, KEY_LAST_PLAYED_MUSIC_PATH)
        launchPersist(_lastPlayedMusicTab, KEY_LAST_PLAYED_MUSIC_TAB)
    }

    // -- Setters --

    fun setEnabledVolumeRamp(v: Boolean) { _enabledVolumeRamp.value = v }
    /**
     * Setters only assign the flow; the collector launched in init performs the write later, and
     * assigning a value equal to the current one emits nothing, so no write follows.
     */
    fun setShowNextSongInfo(v: Boolean) { _showNextSongInfo.value = v }
    /**
     * Clamps into 0..2: 5 is stored as 2 (LIST) and -1 as 0 (NONE).
     */
    fun setCyclicMode(v: Int) { _cyclicMode.value = v.coerceIn(CYCLIC_MODE_NONE, CYCLIC_MODE_LIST) }
    fun setFontSize(v: String) { _fontSize.value = v }
    fun setSubtitleFontSize(v: String) { _subtitleFontSize.value = v }
    fun setFadeOutDuration(v: String) { _fadeOutDuration.value = v }
    fun setLyricDisplayTime(v: String) { _lyricDisplayTime.value = v }
    fun setSubtitleAdvanceTime(v: String) { _subtitleAdvanceTime.value = v }
    fun setRemoteDisplayType(v: RemoteDisplayType) { _remoteDisplayType.value = v }
    fun setRemoteDisplayText(v: String) { _remoteDisplayText.value = v }
    fun setRemoteBackgroundVideoEnabled(v: Boolean) { _remoteBackgroundVideoEnabled.value = v }
    /**
     * Clamped to 0.0..1.0: 1.4 is stored as 1.0 and -0.2 as 0.0.
     */
    fun setRemoteBackgroundVideoOpacity(v: Double) { _remoteBackgroundVideoOpacity.value = v.coerceIn(0.0, 1.0) }
    fun setIdleVideoScalingMode(v: VideoScalingMode) { _idleVideoScalingMode.value = v }
    fun setBackgroundVideoScalingMode(v: VideoScalingMode) { _backgroundVideoScalingMode.value = v }
    fun setSortBy(v: SortBy) { _sortBy.value = v }
    fun setHostPassword(v: String) { _hostPassword.value = v }
    fun setLyricDisplayMode(v: LyricDisplayMode) { _lyricDisplayMode.value = v }
    fun setIgnoreEmptyLyrics(v: Boolean) { _ignoreEmptyLyrics.value = v }
    fun setShowNumberInsteadOfFirstChar(v: Boolean) { _showNumberInsteadOfFirstChar.value = v }
    fun setAutoStartRemoteLyricHost(v: Boolean) { _autoStartRemoteLyricHost.value = v }
    fun setAutoStartWebLyricSync(v: Boolean) { _autoStartWebLyricSync.value = v }

    /** Returns once the stored settings have been read, so start-up readers see them. */
    suspend fun awaitLoaded() = loaded.await()
    fun setAutoPlayMatchingVideo(v: Boolean) { _autoPlayMatchingVideo.value = v }
    fun setEnableRemoteAccess(v: Boolean) { _enableRemoteAccess.value = v }
    fun setShowWaveBackground(v: Boolean) { _showWaveBackground.value = v }
    fun setWaveColorTheme(v: WaveColorTheme) { _waveColorTheme.value = v }
    fun setLyricFilterEnabled(v: Boolean) { _lyricFilterEnabled.value = v }
    /**
     * StateFlow compares lists with equals, so passing a list with the same contents triggers no
     * write.
     */
    fun setLyricFilterBlacklist(v: List<String>) { _lyricFilterBlacklist.value = v }
    fun setRemoteLyricStrokeEnabled(v: Boolean) { _remoteLyricStrokeEnabled.value = v }
    fun setRemoteLyricStrokeColorHex(v: String) { _remoteLyricStrokeColorHex.value = v }
    /**
     * Clamped to 0.5..3.0: 0.2 becomes 0.5 and 4.0 becomes 3.0.
     */
    fun setRemoteLyricStrokeWidth(v: Double) { _remoteLyricStrokeWidth.value = v.coerceIn(0.5, 3.0) }
    fun setRemoteLyricCustomFontName(v: String) { _remoteLyricCustomFontName.value = v }
    fun setRemoteLyricCustomFontFilePath(v: String) { _remoteLyricCustomFontFilePath.value = v }
    /**
     * Any value below 1 becomes 1, the same rule applied on load.
     */
    fun setRemoteCacheSizeGB(v: Int) { _remoteCacheSizeGB.value = v.coerceAtLeast(1) }
    fun setRemoteAutoDownloadLRC(v: Boolean) { _remoteAutoDownloadLRC.value = v }
    fun setRemotePreloadAudio(v: Boolean) { _remotePreloadAudio.value = v }

    /**
     * Path and tab are stored exactly as given; the tab setter accepts any Int without a range
     * check.
     */
    fun setLastPlayedMusicPath(path: String) { _lastPlayedMusicPath.value = path }
    fun setLastPlayedMusicTab(tab: Int) { _lastPlayedMusicTab.value = tab }

    /**
     * True only for MultiLine; SingleLineEffect and SingleLine both give false.
     */
    fun isMultiLineMode(): Boolean = _lyricDisplayMode.value == LyricDisplayMode.MultiLine

    /**
     * Reads the flow's current value, so before loading finishes it reflects the NONE default; any
     * value other than SINGLE or LIST, including an out-of-range Int loaded from storage, gets the
     * else label.
     */
    fun getCycleModeStr(): String {
        return when (_cyclicMode.value) {
            CYCLIC_MODE_SINGLE -> "单曲循环"
            CYCLIC_MODE_LIST -> "列表循环"
            else -> "不循环"
        }
    }

    /**
     * Used where the stored type equals the flow type, such as Boolean, String, Int or Double;
     * Preferences.Key<T> ties the two together at compile time.
     */
    private fun <T> launchPersist(flow: MutableStateFlow<T>, key: Preferences.Key<T>) {
        scope.launch {
            loaded.await()
            // StateFlow collection is conflated: when values change faster than edits complete,
            // intermediate values can be skipped and only the latest is written. Each value
            // becomes its own DataStore edit transaction.
            flow.collect { value ->
                dataStore.edit { it[key] = value }
            }
        }
    }

    // Enums are stored by ordinal
    private fun launchPersistEnum(flow: MutableStateFlow<out Enum<*>>, key: Preferences.Key<Int>) {
        // Same wait-then-collect pattern; the out Enum<*> parameter lets every enum-typed flow
        // share this function and write value.ordinal as the Int.
        scope.launch {
            loaded.await()
            flow.collect { value ->
                dataStore.edit { it[key] = value.ordinal }
            }
        }
    }

    /**
     * Converts with toSet on each write, so ["a", "b", "a"] is saved as {"a", "b"}.
     */
    private fun launchPersistSet(flow: MutableStateFlow<List<String>>, key: Preferences.Key<Set<String>>) {
        scope.launch {
            loaded.await()
            flow.collect { value ->
                dataStore.edit { it[key] = value.toSet() }
            }
        }
    }

    /**
     * The key names are the identifiers inside the stored file: renaming one leaves its old value
     * unread, and the setting falls back to its default on the next load. Each key's type must
     * match the type written under it.
     */
    companion object {
        private val KEY_ENABLED_VOLUME_RAMP = booleanPreferencesKey("enabledVolumeRamp")
        private val KEY_SHOW_NEXT_SONG_INFO = booleanPreferencesKey("showNextSongInfo")
        private val KEY_CYCLIC_MODE = intPreferencesKey("cyclicMode")
        private val KEY_FONT_SIZE = stringPreferencesKey("fontSize")
        private val KEY_SUBTITLE_FONT_SIZE = stringPreferencesKey("subtitleFontSize")
        private val KEY_FADE_OUT_DURATION = stringPreferencesKey("fadeOutDuration")
        private val KEY_LYRIC_DISPLAY_TIME = stringPreferencesKey("lyricDisplayTime")
        private val KEY_SUBTITLE_ADVANCE_TIME = stringPreferencesKey("subtitleAdvanceTime")
        private val KEY_REMOTE_DISPLAY_TYPE = intPreferencesKey("remoteDisplayType")
        private val KEY_REMOTE_DISPLAY_TEXT = stringPreferencesKey("remoteDisplayText")
        private val KEY_REMOTE_BG_VIDEO_ENABLED = booleanPreferencesKey("remoteBackgroundVideoEnabled")
        private val KEY_REMOTE_BG_VIDEO_OPACITY = doublePreferencesKey("remoteBackgroundVideoOpacity")
        private val KEY_IDLE_VIDEO_SCALING = intPreferencesKey("idleVideoScalingMode")
        private val KEY_BG_VIDEO_SCALING = intPreferencesKey("backgroundVideoScalingMode")
        private val KEY_SORT_BY = intPreferencesKey("sortBy")
        private val KEY_HOST_PASSWORD = stringPreferencesKey("hostPassword")
        private val KEY_LYRIC_DISPLAY_MODE = intPreferencesKey("lyricDisplayMode")
        private val KEY_IGNORE_EMPTY_LYRICS = booleanPreferencesKey("ignoreEmptyLyrics")
        private val KEY_SHOW_NUMBER_INSTEAD = booleanPreferencesKey("showNumberInsteadOfFirstChar")
        private val KEY_AUTO_START_REMOTE_HOST = booleanPreferencesKey("autoStartRemoteLyricHost")
        private val KEY_AUTO_START_WEB_SYNC = booleanPreferencesKey("autoStartWebLyricSync")
        private val KEY_AUTO_PLAY_MATCHING_VIDEO = booleanPreferencesKey("autoPlayMatchingVideo")
        private val KEY_ENABLE_REMOTE_ACCESS = booleanPreferencesKey("enableRemoteAccess")
        private val KEY_REMOTE_SCROLL_ANIM = booleanPreferencesKey("remoteLyricScrollAnimationEnabled")
        private val KEY_SHOW_WAVE_BG = booleanPreferencesKey("showWaveBackground")
        private val KEY_WAVE_COLOR_THEME = intPreferencesKey("waveColorTheme")
        private val KEY_LYRIC_FILTER_ENABLED = booleanPreferencesKey("lyricFilterEnabled")
        private val KEY_LYRIC_FILTER_BLACKLIST = stringSetPreferencesKey("lyricFilterBlacklist")
        private val KEY_REMOTE_STROKE_ENABLED = booleanPreferencesKey("remoteLyricStrokeEnabled")
        private val KEY_REMOTE_STROKE_COLOR = stringPreferencesKey("remoteLyricStrokeColorHex")
        private val KEY_REMOTE_STROKE_WIDTH = doublePreferencesKey("remoteLyricStrokeWidth")
        private val KEY_REMOTE_FONT_NAME = stringPreferencesKey("remoteLyricCustomFontName")
        private val KEY_REMOTE_FONT_PATH = stringPreferencesKey("remoteLyricCustomFontFilePath")
        private val KEY_REMOTE_CACHE_SIZE_GB = intPreferencesKey("remoteCacheSizeGB")
        private val KEY_REMOTE_AUTO_DL_LRC = booleanPreferencesKey("remoteAutoDownloadLRC")
        private val KEY_REMOTE_PRELOAD_AUDIO = booleanPreferencesKey("remotePreloadAudio")
        private val KEY_LAST_PLAYED_MUSIC_PATH = stringPreferencesKey("lastPlayedMusicPath")
        private val KEY_LAST_PLAYED_MUSIC_TAB = intPreferencesKey("lastPlayedMusicTab")
    }
}
