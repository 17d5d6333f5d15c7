/*
 * Resolves the app's folder under the public Music directory and checks or requests the storage
 * access needed to write there. getAppMusicRoot creates the folder when it is missing and throws
 * an IOException with diagnostic state if creation fails. hasStoragePermission and
 * buildPermissionSettingsIntent both branch at Android 11 (R), so the intent leads to the settings
 * page for whichever check hasStoragePermission performs.
 */
package com.alvobex.lrcplayer.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import java.io.File
import java.io.IOException

/**
 * 存储路径工具。
 *
 * 音乐目录为公共目录 /sdcard/Music/LRCPlayer/。
 * - Android <= 10：需要 WRITE_EXTERNAL_STORAGE 权限写入公共目录。
 * - Android 11+：用户需要在系统设置中手动授予「所有文件访问权限」(MANAGE_EXTERNAL_STORAGE)。
 */
object StoragePaths {

    private const val TAG = "StoragePaths"

    /**
     * 公共音乐目录下的应用子目录名。
     */
    const val APP_MUSIC_DIR_NAME = "LRCPlayer"

    /**
     * 返回应用的 Music 根目录 /sdcard/Music/LRCPlayer/，不存在时创建。
     *
     * @throws IOException 创建目录失败时抛出（调用方捕获后做降级处理）。
     */
    fun getAppMusicRoot(context: Context): File {
        val parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        val musicDir = File(parent, APP_MUSIC_DIR_NAME)
        // mkdirs is tried only when the folder is absent. A false return means creation failed
        // without an exception.
        if (!musicDir.exists() && !musicDir.mkdirs()) {
            // The message records the access check for the running SDK: all-files status on R and
            // above, otherwise the raw checkSelfPermission code.
            val cause = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                "isExternalStorageManager=${Environment.isExternalStorageManager()}"
            } else {
                "WRITE_EXT_runtime=${context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)} (0=granted, -1=denied)"
            }
            throw IOException(
                "无法创建音乐目录 ${musicDir.absolutePath} " +
                "(parentExists=${parent.exists()}, parentWritable=${parent.canWrite()}, $cause)" +
                ". 请到 设置 → 应用 → 雪人音乐播放器 → 权限 手动开「存储空间」",
            )
        }
        return musicDir
    }

    /**
     * 是否已获得"完整文件读写"能力。
     *
     * Android <= 10：等同 WRITE_EXTERNAL_STORAGE 是否已授予。
     * Android 11+：等同 Environment.isExternalStorageManager()。
     */
    fun hasStoragePermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
        }
    }

    /** 由 UI 层调用：打开系统设置页让用户授予权限的 Intent。 */
    fun buildPermissionSettingsIntent(context: Context): Intent {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // MANAGE_APP_ALL_FILES_ACCESS_PERMISSION - 直接定位本应用
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                    // The package URI opens this app's own entry instead of the list of all apps.
                    data = Uri.fromParts("package", context.packageName, null)
                }
            }
            else -> {
                // Below R there is no all-files access page, so the app details screen is opened
                // instead.
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                }
            }
        }
    }
}
