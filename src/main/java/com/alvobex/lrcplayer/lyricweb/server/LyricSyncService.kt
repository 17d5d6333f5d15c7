/*
 * Android service that keeps the WebSocket lyric server running while sync is on. The companion's
 * start brings up the HTTP server first, then starts this service, whose onStartCommand starts the
 * WebSocket server and logs any failure. stop ends the service, and onDestroy stops only the
 * WebSocket server. autoStartIfEnabled waits for the config to load, reads the flag once and then
 * calls start.
 */
package com.alvobex.lrcplayer.lyricweb.server

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.alvobex.lrcplayer.lyricweb.LyricSyncEntryPoint
import com.alvobex.lrcplayer.lyricweb.LyricSyncServer
import com.alvobex.lrcplayer.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Web 歌词同步服务：开启同步期间运行 [LyricSyncServer]（WebSocket 端口 8082），
 * 服务销毁时停止它。
 */
@AndroidEntryPoint(Service::class)
class LyricSyncService : Hilt_LyricSyncService() {

    @Inject
    lateinit var lyricSyncServer: LyricSyncServer

    /**
     * Not bindable: only startService and stopService drive it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every startService call, so each start calls the server's start again. A false
        // result is only logged, and the service keeps running.
        if (!lyricSyncServer.start()) Logger.e(TAG, "LyricSyncServer failed to start")
        // START_STICKY asks the system to recreate the service if it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // Only the WebSocket server stops here; the HTTP server brought up in start is left
        // running.
        lyricSyncServer.stop()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "LyricSyncService"

        /** 开启同步：HTTP 服务提供 /lyrics 页面，本服务运行 WebSocket。 */
        fun start(context: Context) {
            // The HTTP server is started on the caller's thread before the service is asked to
            // start.
            entryPoint(context).httpServer().startServer()
            context.startService(Intent(context, LyricSyncService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, LyricSyncService::class.java))
        }

        /**
         * 启动时：设置 autoStartWebLyricSync 为 true 则开启同步。
         * 只读启动时的值，之后在设置里切换开关不会开启同步。
         */
        fun autoStartIfEnabled(context: Context) {
            val config = entryPoint(context).configManager()
            // MainScope runs on the main dispatcher, so start is called on the main thread once
            // loading ends.
            MainScope().launch {
                config.awaitLoaded()
                if (!config.autoStartWebLyricSync.value) return@launch
                Logger.i(TAG, "autoStartWebLyricSync on, starting web lyric sync")
                start(context)
            }
        }

        /**
         * Shared by start and autoStartIfEnabled to read bindings from the app-wide component.
         */
        private fun entryPoint(context: Context): LyricSyncEntryPoint =
            EntryPointAccessors.fromApplication(context.applicationContext, LyricSyncEntryPoint::class.java)
    }
}
