/*
 * Panel that turns web lyric sync on or off and reports its state. It reaches the sync server and
 * the HTTP server through an application entry point and collects three flows: sync running, HTTP
 * running and the client count. The lyrics page address appears only while both servers run. The
 * button goes through LyricSyncService's companion, whose start also starts the HTTP server.
 */
package com.alvobex.lrcplayer.lyricweb

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import com.alvobex.lrcplayer.lyricweb.server.LyricSyncService
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcError
import com.alvobex.lrcplayer.ui.theme.lrcSuccess
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.components.PanelScreen
import dagger.hilt.android.EntryPointAccessors

/**
 * Web 歌词同步：开启 / 停止 [LyricSyncService]，显示 WebSocket 地址、歌词页面地址与已连接客户端数。
 */
@Composable
fun WebLyricSyncScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered per context, so the lookup is not repeated on every recomposition. Entry points
    // are read from the app-wide component.
    val entryPoint = remember(context) {
        EntryPointAccessors.fromApplication(context.applicationContext, LyricSyncEntryPoint::class.java)
    }
    // Keyed on the entry point, so both servers stay the same objects across recompositions.
    val server = remember(entryPoint) { entryPoint.lyricSyncServer() }
    val httpServer = remember(entryPoint) { entryPoint.httpServer() }
    val isRunning by server.isRunning.collectAsState()
    val httpRunning by httpServer.isRunning.collectAsState()
    val clients by server.connectedClients.collectAsState()

    PanelScreen(title = "Web 歌词同步", onBack = onBack) {
        Text(
            if (isRunning) "同步运行中" else "同步未开启",
            color = if (isRunning) lrcSuccess else lrcTextSecondary,
            fontSize = 18.sp
        )
        if (isRunning) {
            Text("WebSocket: ${server.getServerURL() ?: "未获取到 IP 地址"}", color = lrcTextPrimary)
            // The page is served by the HTTP server, so its address needs that server running too.
            // Stopping sync stops only the service, so the HTTP server can keep running.
            if (httpRunning) {
                // "/lyrics" is appended to the server URL; a null URL shows the no-IP text
                // instead.
                Text(
                    "歌词页面: ${httpServer.getServerURL()?.let { "$it/lyrics" } ?: "未获取到 IP 地址"}",
                    color = lrcTextPrimary,
                    fontSize = 20.sp
                )
            }
            Text("已连接客户端: $clients", color = lrcTextSecondary)
        }
        // The action follows isRunning from the last recomposition and never touches the servers
        // directly.
        Button(
            onClick = { if (isRunning) LyricSyncService.stop(context) else LyricSyncService.start(context) },
            colors = ButtonDefaults.buttonColors(containerColor = if (isRunning) lrcError else lrcBlue)
        ) {
            Text(if (isRunning) "停止同步" else "开启同步")
        }
    }
}
