/*
 * Supplies one app-wide LogFileWriter rooted at files/Logs in the app's private storage. The
 * writer creates that directory on construction if it is missing, so this module only builds the
 * path.
 */
package com.alvobex.lrcplayer.utils

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import javax.inject.Singleton

/**
 * Hilt 模块：提供文件日志来源 [LogFileWriter]。
 *
 * 日志目录：Android 应用私有 `files/Logs/`（无需外部存储读写权限）。
 */
@Module
@InstallIn(SingletonComponent::class)
object LoggerModule {

    @Provides
    @Singleton
    fun provideLogFileWriter(@ApplicationContext context: Context): LogFileWriter {
        val logsDir = File(context.filesDir, "Logs")
        return LogFileWriter(logsDir)
    }
}
