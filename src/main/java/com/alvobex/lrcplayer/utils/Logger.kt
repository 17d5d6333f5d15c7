/*
 * Routes each message to logcat under a bracketed tag. Once a LogFileWriter has been installed, it
 * also appends a timestamped line to the daily file. The four level helpers and the
 * single-argument log all lead into one private log method.
 */
package com.alvobex.lrcplayer.utils

import android.util.Log
import java.util.Date

/**
 * 简单日志封装，输出到 logcat 并可选写入文件（由 [LoggerInstaller.install] 注入 [LogFileWriter]）。
 *
 * 文件日志格式：
 *   `yyyy-MM-dd HH:mm:ss [L] [Tag] message`（L: D/I/W/E）
 */
object Logger {
    enum class Level(val label: String) { DEBUG("D"), INFO("I"), WARN("W"), ERROR("E") }

    /**
     * 文件写入目标（由 LoggerInstaller.install() 注入）。
     * 未注入时为 null，只输出到 logcat。
     */
    @Volatile
    var fileWriter: LogFileWriter? = null

    fun d(tag: String, message: String) = log(Level.DEBUG, tag, message)
    fun i(tag: String, message: String) = log(Level.INFO, tag, message)
    fun w(tag: String, message: String) = log(Level.WARN, tag, message)
    fun e(tag: String, message: String) = log(Level.ERROR, tag, message)

    /** 单参数便捷入口（INFO 级别，tag 为 "LRC"） */
    fun log(message: String) = log(Level.INFO, "LRC", message)

    private fun log(level: Level, tag: String, message: String) {
        when (level) {
            Level.DEBUG -> Log.d("[$tag]", message)
            Level.INFO -> Log.i("[$tag]", message)
            Level.WARN -> Log.w("[$tag]", message)
            Level.ERROR -> Log.e("[$tag]", message)
        }
        fileWriter?.let { w ->
            val line = "${synchronized(w.formatter) { w.formatter.format(Date()) }} [${level.label}] [$tag] $message\n"
            w.append(line)
        }
    }
}
