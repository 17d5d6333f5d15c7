/*
 * Appends log lines to one file per local calendar day inside logsDir and reopens the FileWriter
 * in append mode whenever the day string changes. append and cleanOldLogs serialize on a private
 * lock. rotateIfNeeded runs inside append, so rotation happens lazily at the first write of a new
 * day. Old files are pruned by modification time, not by the date in their names.
 */
package com.alvobex.lrcplayer.utils

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 文件日志写入。
 *
 * 日志写入构造时传入的目录。轮转规则：
 *   - 每天一个文件 → application-yyyy-MM-dd.log（新日期自动新建）
 *   - [cleanOldLogs] 删除 7 天前的日志文件
 *
 * 写入是同步的（flush），线程安全（单锁串行化）。
 */
class LogFileWriter(private val logsDir: File) {
    private var writer: FileWriter? = null
    private val tz: TimeZone = TimeZone.getDefault()
    /**
     * SimpleDateFormat is not thread-safe; these instances are used under the lock, and callers of
     * formatter synchronize on it.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = tz }
    private val fullFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = tz }
    private val lock = Any()

    /**
     * currentDay and currentFile are set before the init block runs, so the first rotateIfNeeded
     * only opens the writer.
     */
    private var currentDay: String = dayFormat.format(Date())
    private var currentFile: File = fileForDay(currentDay)

    val formatter: SimpleDateFormat
        get() = fullFormat

    init {
        if (!logsDir.exists()) logsDir.mkdirs()
        rotateIfNeeded()
    }

    private fun fileForDay(day: String): File = File(logsDir, "application-$day.log")

    /** 确保当前 writer 与当前日期对应的日志文件一致，必要时切换到新文件。 */
    private fun rotateIfNeeded() {
        // When the day string changes, the old writer is closed before switching files. If opening
        // the new file fails, writer stays null and the next append tries again.
        val d = dayFormat.format(Date())
        if (d != currentDay) {
            runCatching { writer?.close() }
            writer = null
            currentDay = d
            currentFile = fileForDay(d)
        }
        if (writer == null) {
            runCatching { writer = FileWriter(currentFile, true) }
                .onFailure {
                    Log.e("LogFileWriter", "Cannot open ${currentFile.absolutePath}: ${it.message}")
                    writer = null
                }
        }
    }

    /** 写入一行并立即落盘（同步）。 */
    fun append(line: String) {
        synchronized(lock) {
            runCatching {
                rotateIfNeeded()
                // With a null writer these safe calls do nothing, so the line is dropped without
                // an error.
                writer?.write(line)
                writer?.flush()
            }.onFailure {
                Log.e("LogFileWriter", "append failed: ${it.message}")
            }
        }
    }

    /** 删除 7 天前的日志文件。 */
    fun cleanOldLogs() {
        synchronized(lock) {
            runCatching {
                // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. Any file in logsDir modified earlier
                // than that is deleted, whatever its name.
                val sevenDaysAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
                logsDir.listFiles()?.forEach {
                    if (it.isFile && it.lastModified() < sevenDaysAgo) it.delete()
                }
            }.onFailure { Log.e("LogFileWriter", "cleanOldLogs failed: ${it.message}") }
        }
    }

    /** 返回当前日志文件列表（按最后修改时间倒序）。 */
    fun logFiles(): List<File> =
        logsDir.listFiles()?.toList().orEmpty().sortedByDescending { it.lastModified() }
}
