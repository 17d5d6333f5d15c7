/*
 * Hands the injected LogFileWriter to Logger when install is called; until then, Logger writes
 * only to logcat.
 */
package com.alvobex.lrcplayer.utils

import javax.inject.Inject
import javax.inject.Singleton

/**
 * 单件 installer：持有 LogFileWriter，调用 [install] 时把它注入 [Logger.fileWriter]。
 */
@Singleton
class LoggerInstaller @Inject constructor(
    private val fileWriter: LogFileWriter,
) {
    fun install() {
        Logger.fileWriter = fileWriter
    }
}
