/*
 * Compose panel that starts or stops the Wi-Fi upload HTTP server and shows its address while it
 * runs. The server's running flag is collected here, so the status text, the address lines, the
 * button label and its color all follow it. The button launches the start or stop on the IO
 * dispatcher in the composition's scope.
 */
package com.alvobex.lrcplayer.filemanager

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.sp
import com.alvobex.lrcplayer.ui.theme.lrcBlue
import com.alvobex.lrcplayer.ui.theme.lrcError
import com.alvobex.lrcplayer.ui.theme.lrcSuccess
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary
import com.alvobex.lrcplayer.ui.theme.lrcTextSecondary
import com.alvobex.lrcplayer.views.components.PanelScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * WiFi 传歌：开启 / 停止 [HTTPServer]，开启后显示浏览器访问地址。
 */
@Composable
fun WiFiTransferScreen(server: HTTPServer, onBack: () -> Unit) {
    // Every branch below reads this value. When a start or stop changes it, the panel recomposes.
    val isRunning by server.isRunning.collectAsState()
    val scope = rememberCoroutineScope()

    PanelScreen(title = "WiFi 传歌", onBack = onBack) {
        Text(
            if (isRunning) "服务运行中" else "服务未开启",
            color = if (isRunning) lrcSuccess else lrcTextSecondary,
            fontSize = 18.sp
        )
        if (isRunning) {
            // A null URL means no IP address was found, so a prompt to connect to Wi-Fi is shown
            // in its place.
            Text(
                server.getServerURL() ?: "未获取到 IP 地址，请连接 WiFi",
                color = lrcTextPrimary,
                fontSize = 22.sp
            )
            Text(
                "在同一 WiFi 下的电脑浏览器中打开上面的地址，上传音乐文件或歌单 (.json)",
                color = lrcTextSecondary,
                fontSize = 14.sp
            )
        }
        // startServer 会等待端口绑定，放到 IO 线程
        Button(
            onClick = {
                scope.launch(Dispatchers.IO) {
                    // Stop or start is chosen from isRunning as it was captured at the last
                    // recomposition.
                    if (isRunning) server.stopServer() else server.startServer()
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = if (isRunning) lrcError else lrcBlue)
        ) {
            Text(if (isRunning) "停止服务" else "开启服务")
        }
    }
}
