package com.alvobex.lrcplayer.player

/**
 * Pitch processor interface for real-time audio pitch shifting.
 */
interface PitchProcessor {
    /** The name of this processor implementation */
    val name: String
    
    /** Whether this processor has been fully implemented */
    val isImplemented: Boolean

    /**
     * Apply pitch shift in real-time.
     * @param semitones Pitch shift in semitones (0 = neutral)
     */
    fun process(semitones: Int)

    /**
     * Reset pitch to neutral (0 semitones).
     */
    fun reset()
}
