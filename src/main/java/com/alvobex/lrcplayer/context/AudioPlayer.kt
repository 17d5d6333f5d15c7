/*
 * Declares the contract a playback engine must meet: commands for loading, transport, seeking and
 * sound adjustment, plus reads of position and duration, which is also exposed as a StateFlow.
 */
package com.alvobex.lrcplayer.context

import android.net.Uri
import kotlinx.coroutines.flow.StateFlow

interface AudioPlayer {
    val durationFlow: StateFlow<Long>
    fun loadFile(uri: Uri, hasClick: Boolean)
    fun play()
    fun pause(useFadeout: Boolean = true)
    fun stop()
    fun stopWithFadeOut(completion: () -> Unit)
    fun seek(timeMs: Long)
    fun currentTimeMs(): Long
    fun durationMs(): Long
    fun setVolume(volume: Float)
    fun setPlaybackRate(rate: Float)
    fun setPitch(pitchCents: Float)
    fun supportsMultiChannelOutput(): Boolean
}
