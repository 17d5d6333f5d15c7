package com.alvobex.lrcplayer.utils

import java.util.UUID

/**
 * Message data class
 */
data class Message(
    val id: String = UUID.randomUUID().toString(),
    val type: MessageType,
    val timestampMs: Long = System.currentTimeMillis(),
    val payload: Map<String, Any?> = emptyMap()
) {
    /**
     * Get payload value for the given key
     */
    fun <T> payloadFor(key: String): T? {
        // The cast is checked only against the erased type, so a value of another generic type can
        // pass here and fail later at the caller; a missing key also yields null.
        @Suppress("UNCHECKED_CAST")
        return payload[key] as? T
    }
}
