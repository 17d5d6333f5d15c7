package com.alvobex.lrcplayer.context

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.MusicSourceType
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.models.Song
import com.alvobex.lrcplayer.utils.AudioSessionManager
import com.alvobex.lrcplayer.utils.Logger
import com.alvobex.lrcplayer.utils.MessageBus
import com.alvobex.lrcplayer.utils.MessageType
import com.alvobex.lrcplayer.utils.NowPlayingManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Current playback state holder singleton.
 *
 * This singleton holds all state related to the current playback session including:
 * - Current music file (filePath, duration, metadata)
 * - Play status (ready, playing, paused)
 * - Playback parameters (pitch, volume, rate)
 * - Current playback time (synchronized every 100ms)
 * - Current LRC content (lyrics)
 */
@Singleton
class PlayContext @Inject constructor(
    private val audioPlayer: AudioPlayer,
    private val lrcLoader: LRCLoader,
    private val playlistProvider: PlaylistProvider,
    private val configManager: ConfigManager,
    private val audioSessionManager: AudioSessionManager,
    private val nowPlayingManager: NowPlayingManager,
    @ApplicationContext private val context: Context,
) {
    companion object {
        private const val TAG = "PlayContext"
    }
    
    // Playback end state management
    @Volatile private var isPlaybackCompleted: Boolean = false
    
    // Timer management
    private var timerJob: Job? = null
    /**
     * Main.immediate keeps every collector and the progress timer on the main thread, so these
     * flows are only changed from one thread. SupervisorJob stops a failing command collector from
     * cancelling the other collectors or the timer.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    
    // Current song information
    private val _currentMusic = MutableStateFlow<FileInfo?>(null)
    val currentMusic: StateFlow<FileInfo?> = _currentMusic.asStateFlow()
    
    private val _playStatus = MutableStateFlow(PlayStatus.Ready)
    val playStatus: StateFlow<PlayStatus> = _playStatus.asStateFlow()
    
    private val _currentPitch = MutableStateFlow(0)
    val currentPitch: StateFlow<Int> = _currentPitch.asStateFlow()
    
    private val _currentVolume = MutableStateFlow(1.0f)
    val currentVolume: StateFlow<Float> = _currentVolume.asStateFlow()
    
    private val _currentPlayRate = MutableStateFlow(1.0f)
    val currentPlayRate: StateFlow<Float> = _currentPlayRate.asStateFlow()
    
    private val _currentTimeMs = MutableStateFlow(0L)
    val currentTimeMs: StateFlow<Long> = _currentTimeMs.asStateFlow()

    /**
     * Starts at 240000ms (4 minutes) until durationFlow reports a real value. Only positive,
     * changed durations replace it.
     */
    private val _currentSongTotalDurationMs = MutableStateFlow(240_000L)
    val currentSongTotalDurationMs: StateFlow<Long> = _currentSongTotalDurationMs.asStateFlow()

    private val _currentLRC = MutableStateFlow<LRCParseResult?>(null)
    val currentLRC: StateFlow<LRCParseResult?> = _currentLRC.asStateFlow()

    // UI states
    private val _selectedTab = MutableStateFlow(-1)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()
    fun setSelectedTab(value: Int) { _selectedTab.value = value }
    
    // Current music tab tracking
    private val _currentMusicTab = MutableStateFlow(-1)
    val currentMusicTab: StateFlow<Int> = _currentMusicTab.asStateFlow()
    
    // Tracks whether the current pause was initiated by user (manual pause) or by runtime (focus loss)
    @Volatile
    private var isUserInitiatedPause: Boolean = true
    
    // Checks boolean
    @Volatile
    private var checkProgress = true
    
    init {
        // Subscribe to commands
        scope.launch {
            MessageBus.subscribe(MessageType.playCommand).collect { play() }
        }
        scope.launch {
            MessageBus.subscribe(MessageType.pauseCommand()).collect { msg ->
                val userInitiated = (msg.type as? MessageType.pauseCommand)?.userInitiated ?: true
                // The fade-out choice is read from config on each command, not passed in the
                // message.
                val pauseWithFadeout = configManager.enabledVolumeRamp.value
                pause(pauseWithFadeout, userInitiated)
            }
        }
        scope.launch {
            MessageBus.subscribe(MessageType.stopCommand).collect { stop() }
        }
        scope.launch {
            MessageBus.subscribe(MessageType.seekCommand(0L)).collect { msg ->
                val timeMs = (msg.type as? MessageType.seekCommand)?.timeMs ?: 0L
                seek(timeMs)
            }
        }
        scope.launch {
            MessageBus.subscribe(MessageType.nextTrackCommand).collect {
                val current = currentTimeMs.value
                val total = currentSongTotalDurationMs.value
                // Skips forward 15 seconds. If that reaches the end, it lands 1 second before the
                // end instead. Example with total 240000 and current 230000: next is 245000, so
                // the seek goes to 239000. This keeps the position below the total, so the timer
                // does not treat it as finished.
                val next = current + 15_000
                if (next >= total) {
                    // coerceAtLeast keeps the target from going negative when the total is under 1
                    // second.
                    seek((total - 1000).coerceAtLeast(0L))
                } else {
                    seek(next)
                }
            }
        }
        scope.launch {
            MessageBus.subscribe(MessageType.previousTrackCommand).collect {
                val current = currentTimeMs.value
                // Steps back 15 seconds, clamped at 0. Example: 20000 goes to 5000, and 12000 goes
                // to 0.
                val previous = if (current > 15_000) current - 15_000 else 0L
                seek(previous)
            }
        }
        scope.launch {
            // Unplugged headphones, relayed by AudioSessionManager: a runtime pause, not the user's.
            MessageBus.subscribe(MessageType.custom("audioBecomingNoisy")).collect {
                if (_playStatus.value == PlayStatus.Playing) pause(configManager.enabledVolumeRamp.value, false)
            }
        }
        
        // Internal state updaters
        startProgressTimer()
        
        scope.launch {
            audioPlayer.durationFlow.collect { dur ->
                if (dur > 0L && dur != _currentSongTotalDurationMs.value) {
                    _currentSongTotalDurationMs.value = dur
                }
            }
        }
    }
    
    /**
     * Start progress timer (update every 100ms)
     */
    private fun startProgressTimer() {
        // Cancels any earlier timer so only one polling loop updates currentTimeMs.
        timerJob?.cancel()
        timerJob = scope.launch {
            if (!isActive) return@launch
            
            delay(100) // Initial delay
            
            while (isActive) {
                // When false, the timer keeps running but stops polling the player and publishing
                // progress.
                if (checkProgress) {
                    val time = audioPlayer.currentTimeMs()
                    _currentTimeMs.value = time
                    
                    // Notify via message bus
                    MessageBus.publishProgressUpdate(time, _currentSongTotalDurationMs.value)
                    
                    // Check if playback finished
                    if (time >= _currentSongTotalDurationMs.value && _currentSongTotalDurationMs.value > 0) {
                        // Runs on every 100ms tick while time stays at or past the total, so what
                        // happens next depends on the chosen mode moving the position back or
                        // clearing the song. The check is skipped when the total is 0.
                        handleSongFinished()
                    }
                }
                
                delay(100)
            }
        }
    }
    
    /**
     * Handle song finished
     */
    private fun handleSongFinished() {
        when (configManager.cyclicMode.value) {
            // Mode 0 stops, mode 1 repeats the same song from 0, and mode 2 advances in the
            // current tab. Any other value does nothing, and the check then fires again on each
            // tick.
            CYCLIC_MODE_NONE -> stop()
            CYCLIC_MODE_SINGLE -> {
                seek(0L)
                play()
            }
            // Passes autoPlay true. If no next song exists, playNextSong falls back to stop().
            CYCLIC_MODE_LIST -> playNextSong(true)
        }
    }
    
    // MARK: - Playback Control
    
    /**
     * Start playing the current song
     * Can resume after pause, but cannot resume after stop
     */
    fun play() {
        if (_currentMusic.value == null) {
            Logger.w(TAG, "play() aborted: no current music")
            return
        }
        
        // Configure audio session before playback
        audioSessionManager.configureAndActivateSession()
        
        // Apply settings before play.
        audioPlayer.setPitch(_currentPitch.value.toFloat() * 100f)
        audioPlayer.setVolume(_currentVolume.value)
        audioPlayer.setPlaybackRate(_currentPlayRate.value)
        
        // Start playing
        audioPlayer.play()
        
        // Update play status for UI
        if (_playStatus.value != PlayStatus.Playing) {
            val m = _currentMusic.value
            Logger.i(TAG, "play:${m?.name}")
            setPlayStatus(PlayStatus.Playing)
        }
        
        // Reset pause flags
        isUserInitiatedPause = false
        isPlaybackCompleted = false
        
        // Update Now Playing Info (Lock Screen / Bluetooth)
        _currentMusic.value!!.let { music ->
            nowPlayingManager.setNowPlaying(
                title = music.name,
                artist = "",
                duration = _currentSongTotalDurationMs.value,
                position = _currentTimeMs.value
            )
        }
    }
    
    /**
     * Pause playback
     * @param useFadeout Whether to use fadeout
     * @param userInitiated true means user manually pause, false means runtime (e.g., audio focus loss)
     * Mapped to MessageType.pauseCommand(userInitiated)
     */
    fun pause(useFadeout: Boolean = true, userInitiated: Boolean = true) {
        // Log for UI debugging
        if (_playStatus.value == PlayStatus.Playing) {
            val m = _currentMusic.value
            Logger.i(TAG, "pause:${m?.name}")
        }
        
        // Recorded before the player pauses, so the flag already matches the reason by the time
        // status observers run.
        isUserInitiatedPause = userInitiated    
        isPlaybackCompleted = false
        
        audioPlayer.pause(useFadeout)
        setPlayStatus(PlayStatus.Paused)
        
        // Deactivate audio session
        if (audioSessionManager.isActive()) {
            audioSessionManager.deactivateSession()
        }
        
        // Update Now Playing Info
        _currentMusic.value?.let {
            nowPlayingManager.setNowPlaying(
                title = it.name,
                artist = "",
                duration = _currentSongTotalDurationMs.value,
                position = _currentTimeMs.value
            )
        }
    }
    
    /**
     * Stop playback and reset to beginning
     * After stop, cannot directly resume; must play() again
     */
    fun stop() {
        // Log for UI debugging
        if (_playStatus.value == PlayStatus.Playing) {
            val m = _currentMusic.value
            Logger.i(TAG, "stop:${m?.name}")
        }
        
        audioPlayer.stop()
        // Reset here instead of waiting for the timer, so observers see position 0 right away
        // after stop.
        _currentTimeMs.value = 0L
        MessageBus.publishProgressUpdate(0L, _currentSongTotalDurationMs.value)
        
        setPlayStatus(PlayStatus.Ready)
        isUserInitiatedPause = false
        // Marks the song as ended. Only play() clears it, and pause() also resets it to false.
        isPlaybackCompleted = true
        
        // Deactivate audio session
        if (audioSessionManager.isActive()) {
            audioSessionManager.deactivateSession()
        }
        
        // Clear Now Playing Info
        nowPlayingManager.clear()
    }
    
    /**
     * Seek to position (milliseconds)
     */
    fun seek(timeMs: Long) {
        audioPlayer.seek(timeMs)
        // Set directly so the UI does not wait up to 100ms for the next timer tick.
        _currentTimeMs.value = timeMs
        MessageBus.publishProgressUpdate(timeMs, _currentSongTotalDurationMs.value)
    }
    
    // MARK: - Parameter Control
    
    /**
     * Set pitch (semitones)
     */
    fun setPitch(pitch: Int) {
        _currentPitch.value = pitch
        audioPlayer.setPitch(pitch * 100f)
        MessageBus.publishPitchChanged(pitch)
    }
    
    /**
     * Set volume (0.0 to 1.0, where 1.0 = 100%)
     */
    fun setVolume(volume: Float) {
        // Volume is kept within 0 to 1. Pitch and rate are passed through without range checks.
        val clamped = volume.coerceIn(0f, 1f)
        _currentVolume.value = clamped
        audioPlayer.setVolume(clamped)
        MessageBus.publish(MessageType.volumeChanged(clamped))
    }
    
    /**
     * Set playback rate (1.0 = 100%)
     */
    fun setPlayRate(rate: Float) {
        _currentPlayRate.value = rate
        audioPlayer.setPlaybackRate(rate)
        MessageBus.publishPlayRateChanged(rate)
    }
    
    // MARK: - Navigation
    
    /**
     * Get next song based on the selected tab.
     */
    fun getNextSong(): FileInfo? {
        val currentFile = _currentMusic.value
        val tabIndex = _selectedTab.value
        
        // No current file: return first existing file in current tab
        if (currentFile == null) {
            // With no current song, both next and previous go to the first existing entry of the
            // tab.
            return firstExisting(tabIndex)
        }
        
        // Local files (allLocalFiles): cycle through all files
        if (tabIndex == -1) {
            return nextInList(playlistProvider.allFiles, currentFile)
        }
        
        // Playlist mode: get current playlist's song list and cycle
        if (tabIndex >= 0 && tabIndex < playlistProvider.playlists.size) {
            val playlist = playlistProvider.playlists[tabIndex]
            val songs = playlist.songs
            val currentIndex = songs.indexOfFirst { it.url == currentFile.filePath }
            
            // Reorder: start from next song, wrap to beginning
            val orderedSongs = if (currentIndex >= 0) {
                // Rotates the list so the search starts just after the current song and wraps
                // around, ending at the current song. Example with 4 songs and currentIndex 1:
                // drop(2)+take(2) gives [2,3,0,1]. If only the current song exists, it is returned
                // again.
                songs.drop(currentIndex + 1) + songs.take(currentIndex + 1)
            } else {
                songs
            }
            
            // Return first existing song
            val nextSong = orderedSongs.firstOrNull { it.isExists }
            return nextSong?.let { toFileInfo(it) }
        }
        
        // A tab index outside -1 and the playlist range is handed to firstExisting, which passes
        // it to the provider as-is.
        return firstExisting(tabIndex)
    }
    
    /**
     * Get previous song based on the selected tab.
     */
    fun getPreviousSong(): FileInfo? {
        val currentFile = _currentMusic.value
        val tabIndex = _selectedTab.value
        
        // No current file: return first existing file in current tab
        if (currentFile == null) {
            return firstExisting(tabIndex)
        }
        
        // Local files (allLocalFiles): cycle through all files in reverse
        if (tabIndex == -1) {
            return previousInList(playlistProvider.allFiles, currentFile)
        }
        
        // Playlist mode: get current playlist's song list and cycle in reverse
        if (tabIndex >= 0 && tabIndex < playlistProvider.playlists.size) {
            val playlist = playlistProvider.playlists[tabIndex]
            val songs = playlist.songs
            val currentIndex = songs.indexOfFirst { it.url == currentFile.filePath }
            
            // Reorder in reverse: go back one, then reverse the rest
            val orderedSongs = if (currentIndex >= 0) {
                // Builds the backward order: songs before current, nearest first, then current and
                // later songs from the end back. Example with 4 songs and currentIndex 2:
                // take(2).reversed()+drop(2).reversed() gives [1,0,3,2], so the current song comes
                // last.
                songs.take(currentIndex).reversed() + songs.drop(currentIndex).reversed()
            } else {
                songs.reversed()
            }
            
            // Return first existing song (which is the previous one)
            val prevSong = orderedSongs.firstOrNull { it.isExists }
            return prevSong?.let { toFileInfo(it) }
        }
        
        return firstExisting(tabIndex)
    }
    
    /**
     * Play next song
     * @param autoPlay If true, automatically start playing the next song. If false, only load without playing.
     */
    fun playNextSong(autoPlay: Boolean) {
        val next = getNextSong()
        if (next != null) {
            setCurrentMusic(next)
            if (autoPlay) {
                play()
            }
        } else {
            stop()
        }
    }
    
    /**
     * Play previous song
     * @param autoPlay If true, automatically start playing the previous song. If false, only load without playing.
     */
    fun playPreviousSong(autoPlay: Boolean) {
        val prev = getPreviousSong()
        if (prev != null) {
            setCurrentMusic(prev)
            if (autoPlay) {
                play()
            }
        } else {
            stop()
        }
    }
    
    /**
     * Check if there is a next song available
     */
    fun hasNextSong(): Boolean = getNextSong() != null
    
    /**
     * Check if there is a previous song available
     */
    fun hasPreviousSong(): Boolean = getPreviousSong() != null
    
    /**
     * Switch to a remote song immediately (from search results, context menu, etc.)
     * @param fileInfo The remote song to switch to
     * @param autoPlay If true, automatically start playing the song. If false, only load without playing.
     */
    fun switchToRemoteSong(fileInfo: FileInfo, autoPlay: Boolean) {
        setCurrentMusic(fileInfo)
        if (autoPlay) {
            play()
        }
    }
    
    /**
     * Restore last played music from saved state.
     * Called on app startup to restore the previously playing song.
     */
    fun restoreLastPlayedMusic() {
        val savedPath = configManager.lastPlayedMusicPath.value
        val savedTab = configManager.lastPlayedMusicTab.value
        
        // Restore selected tab
        if (savedPath.isNotEmpty() && savedTab != _selectedTab.value) {
            _selectedTab.value = savedTab
        }
        
        // Try to restore previously playing music
        val restoredFile = if (savedPath.isNotEmpty()) {
            // Try to find the saved file in all local files first
            val localFile = playlistProvider.allFiles.firstOrNull { 
                // The saved path is the whole URI string written by setCurrentMusic, so compare
                // against toString(), not the file path.
                it.filePath.toString() == savedPath 
            }
            if (localFile != null) {
                localFile
            } else {
                // Search in all playlists for remote songs
                val allRemoteSongs = playlistProvider.playlists.flatMap { it.songs }
                val remoteSong = allRemoteSongs.firstOrNull { it.url.toString() == savedPath }
                // Built as for any playlist song, so lyrics and click track beside the file count.
                remoteSong?.let { toFileInfo(it) }
            }
        } else null
        
        if (restoredFile != null) {
            setCurrentMusic(restoredFile)
            setPlayStatus(PlayStatus.Ready)
        } else {
            // Fallback to first existing file in selected tab
            val firstFile = playlistProvider.firstExistingFile(_selectedTab.value)
            if (firstFile != null) {
                setCurrentMusic(firstFile)
                setPlayStatus(PlayStatus.Ready)
            }
        }
    }
    
    // MARK: - LRC Loading
    
    /**
     * Get current LRC (from _currentLRC.value).
     */
    @JvmName("getCurrentLRC_2")
    fun getCurrentLRC(): LRCParseResult? = _currentLRC.value
    
    /**
     * Update current LRC based on current music. Loads and parses LRC for UI display.
     */
    fun updateCurrentLRC() {
        // Cleared first, so a song without lyrics, or one whose LRC cannot be parsed, never shows
        // the previous song's lyrics.
        _currentLRC.value = null
        val currentFile = _currentMusic.value ?: return
        if (!currentFile.hasLRC) return
        
        val lrcUri = lrcUriFor(currentFile) ?: return
        _currentLRC.value = lrcLoader.parseLRC(lrcUri)
        
        if (_currentLRC.value != null) {
            // Published only when parsing produced a result.
            MessageBus.publish(MessageType.lyricChanged, emptyMap())
        }
    }
    
    /**
     * Extract cover image bytes from audio file using MediaMetadataRetriever.
     */
    fun getCoverImage(fileUri: Uri): ByteArray? {
        val retriever = MediaMetadataRetriever()
        return try {
            // Any failure, including an unreadable URI, is logged and gives null instead of being
            // thrown.
            retriever.setDataSource(context, fileUri)
            retriever.embeddedPicture
        } catch (e: Throwable) {
            Logger.w(TAG, "getCoverImage failed: ${e.message}")
            null
        } finally {
            retriever.release()
        }
    }
    
    // MARK: - Private Helpers
    
    private fun setPlayStatus(status: PlayStatus) {
        val old = _playStatus.value
        if (old != status) {
            // Published only when the status actually changes, so repeated calls with the same
            // status send no message.
            _playStatus.value = status
            MessageBus.publishPlayStatusChanged(old, status)
        }
    }
    
    private fun setCurrentMusic(fileInfo: FileInfo?) {
        val old = _currentMusic.value
        _currentMusic.value = fileInfo
        MessageBus.publishSongChanged(old, fileInfo)
        if (fileInfo != null) {
            // Track the tab where music was selected
            _currentMusicTab.value = _selectedTab.value
            // Save last played music for next app launch
            configManager.setLastPlayedMusicPath(fileInfo.filePath.toString())
            configManager.setLastPlayedMusicTab(_selectedTab.value)
            // Only load local files into AudioPlayer
            if (fileInfo.filePath.scheme == "file") {
                audioPlayer.loadFile(fileInfo.filePath, fileInfo.hasClick)
            }
            // A newly loaded song always starts in Ready, even if the previous one was Playing.
            // Autoplay callers then call play().
            setPlayStatus(PlayStatus.Ready)
            updateCurrentLRC()
        }
    }
    
    private fun firstExisting(tab: Int): FileInfo? {
        if (tab == -1) {
            return playlistProvider.allFiles.firstOrNull { it.isExists }
        }
        return playlistProvider.firstExistingFile(tab)
    }
    
    /**
     * Cycle-aware next within a flat list.
     * Returns: next existing after current → wrap to first existing → null (all missing).
     */
    private fun nextInList(list: List<FileInfo>, current: FileInfo): FileInfo? {
        // Entries are matched by URI equality, so the first of any duplicate paths is taken as
        // current.
        val currentIndex = list.indexOfFirst { it.filePath == current.filePath }
        if (currentIndex < 0) {
            // Current not found, return first existing
            return list.firstOrNull { it.isExists }
        }
        // Try songs after current
        val afterCurrent = list.drop(currentIndex + 1).firstOrNull { it.isExists }
        if (afterCurrent != null) return afterCurrent
        // Wrap around: try songs before current (including current itself)
        return list.firstOrNull { it.isExists }
    }
    
    /**
     * Cycle-aware previous within a flat list.
     * Returns: previous existing before current → wrap to last existing → null (all missing).
     */
    private fun previousInList(list: List<FileInfo>, current: FileInfo): FileInfo? {
        val currentIndex = list.indexOfFirst { it.filePath == current.filePath }
        if (currentIndex < 0) {
            // Current not found, return first existing
            return list.firstOrNull { it.isExists }
        }
        // Try songs before current (in reverse)
        val beforeCurrent = list.take(currentIndex).reversed().firstOrNull { it.isExists }
        if (beforeCurrent != null) return beforeCurrent
        // Wrap around: try songs after current (in reverse)
        return list.reversed().firstOrNull { it.isExists }
    }
    
    /**
     * Compute the LRC file URI for a given FileInfo.
     * For local files: replaces the extension with ".lrc".
     * For remote/content URIs: replaces the extension with ".lrc".
     */
    private fun lrcUriFor(fileInfo: FileInfo): Uri? {
        val fileUri = fileInfo.filePath
        if (fileUri.scheme == "file") {
            val path = fileUri.path ?: return null
            val file = File(path)
            val dir = file.parentFile
            val base = file.nameWithoutExtension
            return Uri.fromFile(File(dir, "$base.lrc"))
        } else {
            // For content/remote URIs, try replacing the last extension with .lrc
            return fileUri.buildUpon()
                .scheme(fileUri.scheme)
                .path(fileUri.path?.removeSuffix(".${fileInfo.type}") + ".lrc")
                .build()
        }
    }

    
    /**
     * Convert Song (from playlist) to FileInfo for consistent message passing.
     */
    private fun toFileInfo(song: Song): FileInfo {
        val path = song.url.path ?: ""
        val file = File(path)
        return FileInfo(
            name = song.title,
            type = file.extension,
            hasClick = File(file.parentFile, file.nameWithoutExtension + ".click").exists(),
            hasLRC = File(file.parentFile, file.nameWithoutExtension + ".lrc").exists(),
            isPlaying = false,
            filePath = song.url,
            musicSourceType = MusicSourceType.Local,
            isExists = song.isExists
        )
    }

    
    // MARK: - App Icon
    
    /**
     * Get the app icon as ByteArray. Always returns null.
     */
    fun getAppIcon(): ByteArray? {
        return null
    }
}
