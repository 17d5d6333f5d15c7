/*
 * Tracks whether an audio session is active and listens for the becoming-noisy broadcast, turning
 * both into MessageBus events. start and stop bracket the receiver registration.
 * configureAndActivateSession and deactivateSession flip the volatile active flag and publish
 * "audioSessionChanged" with an "active" boolean. Repeated activate or deactivate calls return
 * early at their guards, so each transition publishes once. Failures are caught and logged rather
 * than thrown.
 */
package com.alvobex.lrcplayer.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 音频会话管理器（基础 stub）。
 *
 *   - `configureAndActivateSession` / `deactivateSession`（基础 setMode）
 *   - `start()` / `stop()` 注册 / 反注册「耳机拔出」BroadcastReceiver
 *
 * 此处只维护「活动」标志与 AudioManager.mode，不请求 audio focus。
 */
@Singleton
class AudioSessionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "AudioSessionMgr"
    }

    @Volatile
    private var isActive = false

    @Volatile
    private var outputChannelCount = 2

    /** 耳机拔出（BECOMING_NOISY）广播 */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            // The check ignores a null intent or any action other than becoming-noisy.
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                Logger.i(TAG, "ACTION_AUDIO_BECOMING_NOISY — request pause")
                // Listeners of "audioBecomingNoisy" receive an empty payload; this class does not
                // pause playback itself.
                MessageBus.publish(MessageType.custom("audioBecomingNoisy"), emptyMap())
            }
        }
    }

    /** 将 AudioManager mode 重置为 NORMAL，并标记会话为活动。 */
    fun configureAndActivateSession() {
        if (isActive) return
        runCatching {
            audioManager().mode = AudioManager.MODE_NORMAL
            // The flag is set only after the mode assignment succeeds, so an exception there
            // leaves the session inactive and a later call can retry.
            isActive = true
            updateOutputChannelCount()
            Logger.i(TAG, "Audio session activated")
            MessageBus.publish(MessageType.custom("audioSessionChanged"), mapOf("active" to true))
        }.onFailure { Logger.e(TAG, "configureAndActivateSession failed: ${it.message}") }
    }

    /** 标记会话为非活动。 */
    fun deactivateSession() {
        if (!isActive) return
        runCatching {
            // The flag is cleared before publishing, so a listener that queries isActive() already
            // sees false.
            isActive = false
            Logger.i(TAG, "Audio session deactivated")
            MessageBus.publish(MessageType.custom("audioSessionChanged"), mapOf("active" to false))
        }.onFailure { Logger.e(TAG, "deactivateSession failed: ${it.message}") }
    }

    /** 注册「耳机拔出」接收器。 */
    fun start() {
        runCatching {
            context.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }.onFailure { Logger.e(TAG, "register noisy receiver failed: ${it.message}") }
        Logger.i(TAG, "AudioSessionManager started")
    }

    /** 反注册「耳机拔出」接收器（未注册时忽略异常）。 */
    fun stop() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which runCatching swallows without logging.
        runCatching { context.unregisterReceiver(noisyReceiver) }
        Logger.i(TAG, "AudioSessionManager stopped")
    }

    /** 标志为 volatile，可从任意线程读取。 */
    fun isActive(): Boolean = isActive

    /**
     * 当前输出是否支持 4 声道。
     * stub：输出声道数固定为 2，因此总是返回 false。
     */
    fun supportsFourChannelOutput(): Boolean = outputChannelCount >= 4

    /** 输出声道数（stub，固定 2）。 */
    fun outputChannelCount(): Int = outputChannelCount

    // ── Android-only helpers ─────────────────────────────────────────────

    private fun audioManager(): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun updateOutputChannelCount() {
        try {
            outputChannelCount = 2
        } catch (e: Throwable) {
            outputChannelCount = 2
        }
    }
}
