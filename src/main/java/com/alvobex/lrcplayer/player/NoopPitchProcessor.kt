package com.alvobex.lrcplayer.player

import com.alvobex.lrcplayer.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pitch processor that only logs the requested pitch; the actual shifting is
 * applied through PlaybackParameters.pitch.
 */
@Singleton
class NoopPitchProcessor @Inject constructor() : PitchProcessor {
    companion object {
        private const val TAG = "NoopPitchProcessor"
    }

    /**
     * Only logs requests; the shift itself comes from the playback pitch parameter, which is why
     * this reports as implemented.
     */
    override val name: String = "Media3-Sonic"
    override val isImplemented: Boolean = true

    override fun process(semitones: Int) {
        Logger.d(TAG, "pitch shift: $semitones semitones (SonicAudioProcessor via PlaybackParameters.pitch)")
    }

    /**
     * Neutral pitch is 0 semitones here and a pitch factor of 1.0 on the playback side.
     */
    override fun reset() {
        Logger.d(TAG, "pitch reset to 0 (SonicAudioProcessor via PlaybackParameters.pitch = 1.0)")
    }
}
