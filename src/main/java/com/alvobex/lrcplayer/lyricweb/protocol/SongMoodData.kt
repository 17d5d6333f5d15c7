/*
 * Serializable mood record; every field has a default, so missing fields decode as null, and
 * isValid as false.
 */
package com.alvobex.lrcplayer.lyricweb.protocol

import kotlinx.serialization.Serializable

@Serializable
data class SongMoodData(
    val moodName: String? = null,
    val isValid: Boolean = false,
    val valence: Double? = null,
    val arousal: Double? = null,
    val dominantEmotion: String? = null,
    val intensity: Double? = null
)
