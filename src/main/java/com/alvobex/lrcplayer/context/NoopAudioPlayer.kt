/*
 * Lets the app inject an AudioPlayer that plays nothing: commands change no state, position and
 * duration always read 0, and multi-channel output is reported unsupported.
 */
package com.alvobex.lrcplayer.context

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Audio player that ignores all commands; fade-out completion is invoked immediately.
@Singleton
class NoopAudioPlayer
    @Inject
    constructor() : AudioPlayer {
        // Nothing assigns it, so collectors only ever see 0.
        private val _durationFlow = MutableStateFlow(0L)
        override val durationFlow: StateFlow<Long> = _durationFlow.asStateFlow()

        override fun loadFile(
            uri: Uri,
            hasClick: Boolean,
        ) {
        }

        override fun play() {
        }

        override fun pause(useFadeout: Boolean) {
        }

        override fun stop() {
        }

        // Callers chaining work after a fade-out still continue, because the callback runs
        // synchronously on the calling thread before this returns.
        override fun stopWithFadeOut(completion: () -> Unit) {
            completion()
        }

        override fun seek(timeMs: Long) {
        }

        override fun currentTimeMs(): Long = 0L

        override fun durationMs(): Long = 0L

        override fun setVolume(volume: Float) {
        }

        override fun setPlaybackRate(rate: Float) {
        }

        override fun setPitch(pitchCents: Float) {
        }

        override fun supportsMultiChannelOutput(): Boolean = false
    }
