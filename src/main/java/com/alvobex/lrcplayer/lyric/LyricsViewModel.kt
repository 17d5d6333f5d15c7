/*
 * Tracks which lyric line is current for the playing song and publishes it, a separate subtitle
 * line, the loaded lines and the applied offset as state flows. Three coroutines started in init
 * drive it: newly loaded lyrics reset the state, progress messages from the message bus recompute
 * both indices, and song changes clear everything. A recompute walks forward from the previous
 * index while time moves ahead, and uses a binary search after a backward jump or in sync mode. A
 * clicked line seeks playback and holds the highlight at that line until playback catches up.
 */
package com.alvobex.lrcplayer.lyric

import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.utils.Logger
import com.alvobex.lrcplayer.utils.MessageBus
import com.alvobex.lrcplayer.utils.MessageType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Singleton
class LyricsViewModel @Inject constructor(
    private val playContext: PlayContext,
    private val configManager: ConfigManager,
    private val lrcLoader: LRCLoaderImpl
) {
    companion object {
        private const val TAG = "LyricsVM"
    }

    /**
     * The supervisor job keeps one failing collector from cancelling the other two.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * -1 means no line has been reached yet.
     */
    private val _currentLyricIndex = MutableStateFlow(-1)
    val currentLyricIndex: StateFlow<Int> = _currentLyricIndex.asStateFlow()

    private val _currentSubtitleIndex = MutableStateFlow(-1)
    val currentSubtitleIndex: StateFlow<Int> = _currentSubtitleIndex.asStateFlow()

    private val _lyricsState = MutableStateFlow<List<LyricLine>>(emptyList())
    val lyrics: StateFlow<List<LyricLine>> = _lyricsState.asStateFlow()

    /**
     * Offset read from the loaded lyrics, in milliseconds.
     */
    private var offsetMs: Long = 0L
    /**
     * User adjustment added on top of the loaded offset.
     */
    private var tempOffsetMs: Long = 0L
    /**
     * True whenever the temporary offset is nonzero; it drops both advance times to zero and
     * forces binary search.
     */
    private var isSyncMode: Boolean = false

    private val _effectiveOffsetMs = MutableStateFlow(0L)
    val effectiveOffsetMs: StateFlow<Long> = _effectiveOffsetMs.asStateFlow()

    /**
     * Time of the previous recompute; a smaller new time means playback jumped backward.
     */
    private var lastTimeMs: Long = 0L
    /**
     * Line pinned by the last click, or -1 when no click is pending.
     */
    private var justClickedIndex: Int = -1

    init {
        scope.launch {
            lrcLoader.currentRichLRC.collect { result ->
                if (result != null) {
                    _lyricsState.value = result.lyrics
                    // The offset is in seconds, so 0.25 becomes 250 ms; a missing offset counts as
                    // zero.
                    offsetMs = ((result.offset ?: 0.0) * 1000.0).toLong()
                    tempOffsetMs = 0L
                    isSyncMode = false
                    _effectiveOffsetMs.value = offsetMs
                    _currentLyricIndex.value = -1
                    _currentSubtitleIndex.value = -1
                    lastTimeMs = 0L
                } else {
                    _lyricsState.value = emptyList()
                    offsetMs = 0L
                    tempOffsetMs = 0L
                    isSyncMode = false
                    _effectiveOffsetMs.value = 0L
                    _currentLyricIndex.value = -1
                    _currentSubtitleIndex.value = -1
                    lastTimeMs = 0L
                }
            }
        }

        scope.launch {
            // The subscription is keyed by a template message, so each received message is cast
            // back to a progress update to read its time.
            MessageBus.subscribe(MessageType.progressUpdate(0L, 0L))
                .map { (it.type as MessageType.progressUpdate).currentTimeMs }
                .collect { ms -> updateCurrentLyricIndex(ms) }
        }

        scope.launch {
            // Unlike loading new lyrics, a song change also drops any pending click.
            MessageBus.subscribe(MessageType.songChanged())
                .collect {
                    _currentLyricIndex.value = -1
                    _currentSubtitleIndex.value = -1
                    offsetMs = 0L
                    tempOffsetMs = 0L
                    isSyncMode = false
                    _effectiveOffsetMs.value = 0L
                    lastTimeMs = 0L
                    justClickedIndex = -1
                }
        }
    }

    fun onClick(lyric: LyricLine, index: Int) {
        // Seek to one second before the line's timestamp (with offset applied), never below zero.
        justClickedIndex = index
        // For a line at 10.0 s with a 500 ms offset, rawTarget is 9.5 and the seek goes to 8.5 s,
        // which is 8500 ms.
        val offsetSec = (offsetMs + tempOffsetMs) / 1000.0
        val rawTarget = lyric.time - offsetSec
        val targetSec = if (rawTarget < 1.0) 0.0 else (lyric.time - offsetSec - 1.0).coerceAtLeast(0.0)
        val targetMs = (targetSec * 1000).toLong()
        Logger.d(TAG, "onClick index=$index lyric='${lyric.text}' seek=${targetMs}ms")

        // Playback is started before seeking when it is not already playing.
        if (playContext.playStatus.value != PlayStatus.Playing) {
            playContext.play()
        }
        playContext.seek(targetMs)

        // The indices are only raised here; a click on an earlier line takes effect on the next
        // recompute through the pinned click index.
        if (index > _currentLyricIndex.value) {
            _currentLyricIndex.value = index
        }
        if (index > _currentSubtitleIndex.value) {
            _currentSubtitleIndex.value = index
        }
    }

    fun setTempOffset(tempOffsetMs: Int) {
        this.tempOffsetMs = tempOffsetMs.toLong()
        isSyncMode = tempOffsetMs != 0
        _effectiveOffsetMs.value = offsetMs + this.tempOffsetMs
        // An offset change can move the line backward, so the recompute searches afresh as after a
        // backward seek instead of walking on from the current line.
        lastTimeMs = Long.MAX_VALUE
        // Recomputes right away instead of waiting for the next progress message.
        forceUpdateCurrentLyricIndex()
    }

    fun getCurrentOffsetMs(): Long = offsetMs + tempOffsetMs

    fun forceUpdateCurrentLyricIndex() {
        // Reads the player's current time, so it works between progress messages.
        updateCurrentLyricIndex(playContext.currentTimeMs.value)
    }

    fun refreshCurrentLRC() {
        playContext.updateCurrentLRC()
    }

    private fun updateCurrentLyricIndex(currentTimeMs: Long) {
        val lyrics = _lyricsState.value
        // With no lyrics both indices keep their values.
        if (lyrics.isEmpty()) return

        // Read configuration values for advance times (milliseconds)
        // Defaults when unset or invalid: lyric is advanced by 500ms, subtitle is advanced by 800ms
        val alignAdvance = if (isSyncMode) 0.0
                           else (configManager.lyricDisplayTime.value.toDoubleOrNull() ?: 0.5) * 1000

        // Read subtitle advance time (milliseconds)
        val subtitleAdvance = if (isSyncMode) 0.0
                               else (configManager.subtitleAdvanceTime.value.toDoubleOrNull() ?: 0.8) * 1000

        // Republished on every recompute, so observers see the offset that was actually applied.
        val effectiveOffsetMs = offsetMs + tempOffsetMs
        _effectiveOffsetMs.value = effectiveOffsetMs

        val newIndex: Int
        val newSubtitleIndex: Int

        if (currentTimeMs >= lastTimeMs && !isSyncMode) {
            var fwd = _currentLyricIndex.value
            while (fwd + 1 < lyrics.size &&
                   (lyrics[fwd + 1].time * 1000).toLong() - effectiveOffsetMs <= currentTimeMs + alignAdvance.toLong()) {
                fwd++
            }
            newIndex = if (fwd < 0 || (fwd + 1 < lyrics.size &&
                           (lyrics[fwd + 1].time * 1000).toLong() - effectiveOffsetMs <= currentTimeMs + alignAdvance.toLong())) {
                binarySearchIndex(lyrics, currentTimeMs, alignAdvance, effectiveOffsetMs)
            } else fwd

            // Same walk for the subtitle index, using the subtitle advance.
            var fwdSub = _currentSubtitleIndex.value
            while (fwdSub + 1 < lyrics.size &&
                   (lyrics[fwdSub + 1].time * 1000).toLong() - effectiveOffsetMs <= currentTimeMs + subtitleAdvance.toLong()) {
                fwdSub++
            }
            newSubtitleIndex = if (fwdSub < 0 || (fwdSub + 1 < lyrics.size &&
                                  (lyrics[fwdSub + 1].time * 1000).toLong() - effectiveOffsetMs <= currentTimeMs + subtitleAdvance.toLong())) {
                binarySearchIndex(lyrics, currentTimeMs, subtitleAdvance, effectiveOffsetMs)
            } else fwdSub
        } else {
            // After a backward jump, or in sync mode, both indices are searched across the whole
            // list.
            newIndex = binarySearchIndex(lyrics, currentTimeMs, alignAdvance, effectiveOffsetMs)
            newSubtitleIndex = binarySearchIndex(lyrics, currentTimeMs, subtitleAdvance, effectiveOffsetMs)
        }

        if (justClickedIndex >= 0) {
            val candidateIndex = maxOf(newIndex, justClickedIndex)
            val candidateSubIndex = maxOf(newSubtitleIndex, justClickedIndex)
            if (newIndex >= justClickedIndex && newSubtitleIndex >= justClickedIndex) {
                justClickedIndex = -1
                if (_currentLyricIndex.value != newIndex) _currentLyricIndex.value = newIndex
                if (_currentSubtitleIndex.value != newSubtitleIndex) _currentSubtitleIndex.value = newSubtitleIndex
            } else {
                _currentLyricIndex.value = candidateIndex
                _currentSubtitleIndex.value = candidateSubIndex
            }
        } else {
            // Line changes are logged only when the index actually moves.
            if (_currentLyricIndex.value != newIndex) {
                val from = _currentLyricIndex.value
                if (newIndex in lyrics.indices) {
                    Logger.d(TAG, "[t=${currentTimeMs}ms] lyric $from → $newIndex : ${lyrics[newIndex].text}")
                }
                _currentLyricIndex.value = newIndex
            }
            if (_currentSubtitleIndex.value != newSubtitleIndex) {
                val from = _currentSubtitleIndex.value
                if (newSubtitleIndex in lyrics.indices) {
                    Logger.d(TAG, "[t=${currentTimeMs}ms] subtitle $from → $newSubtitleIndex : ${lyrics[newSubtitleIndex].text}")
                }
                _currentSubtitleIndex.value = newSubtitleIndex
            }
        }
        // Recorded so the next call can tell a forward step from a backward jump.
        lastTimeMs = currentTimeMs
    }

    /**
     * Returns the last line whose time, shifted by the offset, is at or before the current time
     * plus the advance, or -1 if none is. The result is only correct for lines sorted by time. For
     * example, with lines at 1, 2 and 3 s, no offset, 1.6 s and a 500 ms advance, searchMs is 2100
     * and the result is 1.
     */
    private fun binarySearchIndex(
        lyrics: List<LyricLine>,
        currentMs: Long,
        advanceMs: Double,
        effectiveOffsetMs: Long
    ): Int {
        if (lyrics.isEmpty()) return -1
        val searchMs = currentMs + advanceMs.toLong()
        var left = 0; var right = lyrics.size - 1; var result = -1
        while (left <= right) {
            // The unsigned shift halves the sum without the sign going negative on overflow.
            val mid = (left + right) ushr 1
            if ((lyrics[mid].time * 1000).toLong() - effectiveOffsetMs <= searchMs) { result = mid; left = mid + 1 }
            else right = mid - 1
        }
        return result
    }
}
