/*
 * Shows the last lines of the most recently modified ".log" file in the app's Logs folder, and
 * empties all logs after five taps. refresh reads on the IO dispatcher, then publishes the lines
 * and a status message through two state flows. Clearing empties every .log file and then clears
 * the list. Both jobs run in viewModelScope.
 */
package com.alvobex.lrcplayer.setting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LogViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    private val _lines = MutableStateFlow<List<String>>(emptyList())
    val lines: StateFlow<List<String>> = _lines.asStateFlow()

    private val _status = MutableStateFlow("加载中...")
    val status: StateFlow<String> = _status.asStateFlow()

    /**
     * Counts taps toward the five-tap clear threshold and goes back to zero once the logs are
     * cleared.
     */
    private var clearTapCount = 0

    private val logsDir = File(application.filesDir, "Logs")

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The file is read off the main thread, and the state flows are set after withContext
            // returns.
            val (file, lines) = withContext(Dispatchers.IO) { readLastLines() }
            _lines.value = lines
            _status.value = file?.let { "来源: ${it.name}  ·  共 ${lines.size} 行" } ?: "暂无日志文件"
        }
    }

    fun onClearTap() {
        // For example, after two taps the status says three more taps are needed, and the fifth
        // tap clears the logs.
        clearTapCount++
        if (clearTapCount >= 5) {
            clearTapCount = 0
            clearLogs()
        } else {
            _status.value = "再点击 ${5 - clearTapCount} 次清空日志"
        }
    }

    fun allText(): String = _lines.value.joinToString("\n")

    private fun readLastLines(maxLines: Int = 200): Pair<File?, List<String>> = try {
        if (!logsDir.exists()) {
            null to emptyList()
        } else {
            // listFiles returns null when the folder can't be listed, which is handled the same
            // way as finding no log file.
            val newest = logsDir.listFiles { f -> f.isFile && f.name.endsWith(".log") }
                ?.maxByOrNull { it.lastModified() }
            if (newest == null) {
                null to emptyList()
            } else {
                val all = newest.readLines(Charsets.UTF_8)
                newest to if (all.size > maxLines) all.takeLast(maxLines) else all
            }
        }
    } catch (e: Throwable) {
        // Because the file is null, the status shows the no-log-file message while the list holds
        // this single error line.
        null to listOf("读取日志失败: ${e.message}")
    }

    private fun clearLogs() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    if (!logsDir.exists()) return@withContext
                    logsDir.listFiles()?.forEach { file ->
                        if (file.isFile && file.name.endsWith(".log")) {
                            // Log files are emptied in place rather than deleted.
                            file.writeText("", Charsets.UTF_8)
                        }
                    }
                } catch (_: Throwable) {
                }
            }
            _lines.value = emptyList()
            _status.value = "日志已清空"
        }
    }
}
