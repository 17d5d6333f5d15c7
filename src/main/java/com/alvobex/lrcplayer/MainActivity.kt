/*
 * Single activity that asks for storage access and, on Android 13+, notification permission when
 * created, then shows the playlist screen in the app theme. Storage access is requested in two
 * ways: on Android 11+ by opening the system settings page, and otherwise through a runtime
 * WRITE_EXTERNAL_STORAGE dialog whose result is reported by toast. The settings route returns no
 * result, so onResume rechecks permission on every return and repeats the denial hint. Both
 * launchers are registered as fields because registration has to happen before the activity is
 * started.
 */
package com.alvobex.lrcplayer

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.alvobex.lrcplayer.ui.theme.LRCMusicPlayerTheme
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreen
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /** 旧版 (Android 10-) 申请 WRITE_EXTERNAL_STORAGE 的结果提示 */
    private val writeExternalPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            Toast.makeText(this, "已获得存储权限", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, storageDeniedHint(), Toast.LENGTH_LONG).show()
        }
    }

    /** Android 13+ 申请通知权限 */
    private val postNotificationsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (!granted) {
            // Only a denial is reported; a grant passes silently.
            Toast.makeText(
                this,
                "未授予通知权限, 通知栏 / 锁屏播放控件将无法显示",
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )

        // Both requests are made before the UI is set, and neither one blocks it.
        requestStoragePermissionAppropriately()
        requestPostNotificationsIfNeeded()

        setContent {
            LRCMusicPlayerTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    PlaylistScreen()
                }
            }
        }
    }

    /**
     * Also runs right after the first onCreate, so at launch without permission this hint can
     * appear alongside the request.
     */
    override fun onResume() {
        super.onResume()
        // 用户从系统设置返回时, 重新检查权限
        if (!StoragePaths.hasStoragePermission(this)) {
            Toast.makeText(this, storageDeniedHint(), Toast.LENGTH_LONG).show()
        }
    }

    private fun requestStoragePermissionAppropriately() {
        if (StoragePaths.hasStoragePermission(this)) return

        // From Android 11 on, all-files access has no runtime dialog; the user must switch it on
        // in system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ : 跳转系统设置让用户开"所有文件访问权限"
            try {
                startActivity(StoragePaths.buildPermissionSettingsIntent(this))
            } catch (t: Throwable) {
                Toast.makeText(
                    this,
                    "无法打开权限设置: ${t.message}",
                    Toast.LENGTH_LONG,
                ).show()
            }
        } else {
            writeExternalPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun storageDeniedHint(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "需要「所有文件访问权限」才能导入 / WiFi 传歌"
        } else {
            "需要「存储权限」才能导入 / WiFi 传歌, 请在权限弹窗里点「允许」"
        }
    }

    private fun requestPostNotificationsIfNeeded() {
        // Before Android 13, posting notifications needs no runtime grant, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            postNotificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
