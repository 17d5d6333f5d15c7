package com.alvobex.lrcplayer.utils

import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.PlayStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter

/**
 * Message bus for application-wide message passing
 *
 * Based on SharedFlow, supports type-safe message publishing and subscription.
 */
object MessageBus {

    // Internal MutableSharedFlow
    private val _flow = MutableSharedFlow<Message>(
        replay = 0,  // Do not replay old messages
        extraBufferCapacity = 256  // Buffer capacity
    )

    // Public read-only view of all messages
    val all: Flow<Message> = _flow.asSharedFlow()

    fun subscribe(type: MessageType): Flow<Message> {
        // Matching is by topic, not by equality, so messages of one topic whose MessageType values
        // differ (for example in their arguments) all reach the same subscriber.
        return _flow.filter { it.type.topic == type.topic }
    }

    fun subscribeAll(vararg types: MessageType): Flow<Message> {
        // Duplicate types collapse into one topic, and with no types given the set is empty and
        // the flow emits nothing.
        val topics = types.map { it.topic }.toSet()
        return _flow.filter { it.type.topic in topics }
    }

    /**
     * Publish message
     *
     * @param type Message type
     * @param payload Message payload (optional)
     * @return Whether the message was published successfully
     */
    fun publish(type: MessageType, payload: Map<String, Any?> = emptyMap()): Boolean {
        val message = Message(type = type, payload = payload)
        // tryEmit never suspends, so with no subscribers the message is simply discarded, and once
        // all 256 buffered slots are held by a slow subscriber it returns false instead of
        // waiting.
        val success = _flow.tryEmit(message)

        // A dropped message is only logged, and it is not retried, so callers must check the
        // result if delivery matters.
        if (!success) {
            Logger.w("MessageBus", "Drop message: ${type.description}")
        } else {
            Logger.d("MessageBus", "\uD83D\uDCE4 ${type.description}")
        }

        return success
    }

    /**
     * Helper method: publish song changed message
     */
    fun publishSongChanged(oldSong: FileInfo?, newSong: FileInfo?) {
        // Unlike the command helpers, these notification helpers discard the publish result, so a
        // drop is visible only in the log.
        publish(MessageType.songChanged(oldSong, newSong))
    }

    /**
     * Helper method: publish play status changed message
     */
    fun publishPlayStatusChanged(oldStatus: PlayStatus, newStatus: PlayStatus) {
        publish(MessageType.playStatusChanged(oldStatus, newStatus))
    }

    /**
     * Helper method: publish progress update message
     */
    fun publishProgressUpdate(currentTimeMs: Long, durationMs: Long) {
        publish(MessageType.progressUpdate(currentTimeMs, durationMs))
    }

    /**
     * Helper method: publish pitch changed message
     */
    fun publishPitchChanged(pitch: Int): Boolean {
        return publish(MessageType.pitchChanged(pitch))
    }

    /**
     * Helper method: publish play rate changed message
     */
    fun publishPlayRateChanged(rate: Float): Boolean {
        return publish(MessageType.playRateChanged(rate))
    }

    /**
     * Helper method: publish play command
     */
    fun publishPlayCommand(): Boolean {
        return publish(MessageType.playCommand)
    }

    /**
     * Helper method: publish pause command
     */
    fun publishPauseCommand(userInitiated: Boolean = true): Boolean {
        return publish(MessageType.pauseCommand(userInitiated))
    }

    /**
     * Helper method: publish stop command
     */
    fun publishStopCommand(): Boolean {
        return publish(MessageType.stopCommand)
    }

    /**
     * Helper method: publish seek command
     */
    fun publishSeekCommand(timeMs: Long): Boolean {
        return publish(MessageType.seekCommand(timeMs))
    }

    /**
     * Helper method: publish next track command
     */
    fun publishNextTrackCommand(): Boolean {
        return publish(MessageType.nextTrackCommand)
    }

    /**
     * Helper method: publish previous track command
     */
    fun publishPreviousTrackCommand(): Boolean {
        return publish(MessageType.previousTrackCommand)
    }
}
