/*
 * Application entry point: super.onCreate lets Hilt fill the injected fields, then logging is
 * installed, the audio session manager is started, and web lyric sync may be auto-started.
 */
package com.alvobex.lrcplayer

import android.app.Application
import com.alvobex.lrcplayer.lyricweb.server.LyricSyncService
import com.alvobex.lrcplayer.utils.AudioSessionManager
import com.alvobex.lrcplayer.utils.LoggerInstaller
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class LRCApp : Hilt_LRCApp() {

    @Inject
    lateinit var audioSessionManager: AudioSessionManager

    @Inject
    lateinit var loggerInstaller: LoggerInstaller

    override fun onCreate() {
        // Must run first, because the lateinit fields stay unset until it returns.
        super.onCreate()
        loggerInstaller.install()
        audioSessionManager.start()
        // 设置 autoStartWebLyricSync 开启时，启动即开启 Web 歌词同步
        LyricSyncService.autoStartIfEnabled(this)
    }
}
