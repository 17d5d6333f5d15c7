/*
 * Loads LRC lyrics from a URI and turns them into timed lines. parseLRCFull reads all the bytes
 * through the content resolver and tries charsets in a fixed order until one decodes and contains
 * a timestamp. It then hands the text to parseLRCContent, which drops lines according to the
 * ConfigManager settings, sorts the lines and assigns each a duration. Only parseLRCFull publishes
 * its result to currentRichLRC; parseLRC does so indirectly by calling it, and reset clears it.
 * Calling parseLRCContent directly returns a result without touching the flow.
 */
package com.alvobex.lrcplayer.lyric

import android.content.Context
import android.net.Uri
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.LRCLoader
import com.alvobex.lrcplayer.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.Charset
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * LRCLoader 的完整实现。
 * - [parseLRC]：满足 [LRCLoader] 简单契约，返回 [com.alvobex.lrcplayer.context.LRCParseResult]。
 * - [parseLRCFull]：多编码回退，返回 [LRCParseResult]（含 lyrics）。
 */
@Singleton
class LRCLoaderImpl @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val configManager: ConfigManager
) : LRCLoader {

    /**
     * Holds the last result from parseLRCFull, or null before any successful load and after reset;
     * parse failures leave the previous value in place.
     */
    private val _currentRichLRC = MutableStateFlow<LRCParseResult?>(null)
    val currentRichLRC: StateFlow<LRCParseResult?> = _currentRichLRC.asStateFlow()

    fun getLastResult(): LRCParseResult? = _currentRichLRC.value

    // region Public entry points

    /** 简单版本：由 [parseLRCFull] 的结果转换而来。 */
    override fun parseLRC(uri: Uri): com.alvobex.lrcplayer.context.LRCParseResult? {
        // Returns null whenever parseLRCFull does, so the simple contract sees the same failures.
        return parseLRCFull(uri)?.toSimple()
    }

    /** 完整版本：读取文件、尝试多种编码并解析，结果同时写入 [currentRichLRC]。 */
    fun parseLRCFull(uri: Uri): LRCParseResult? {
        Logger.i(TAG, "尝试读取LRC文件: $uri")

        // --- guard: file must exist (if it's a file:// URI) ---
        if (uri.scheme == "file") {
            val path = uri.path
            if (path == null || !File(path).exists()) {
                Logger.w(TAG, "文件不存在: $path")
                return null
            }
        }

        // --- raw bytes ---
        val rawBytes: ByteArray = try {
            val stream = appContext.contentResolver.openInputStream(uri)
            if (stream == null) {
                Logger.w(TAG, "openInputStream returned null for $uri")
                return null
            }
            // The whole file is read into memory, because every charset attempt decodes the same
            // byte array.
            stream.use { it.readBytes() }
        } catch (e: Throwable) {
            Logger.e(TAG, "读取文件失败: ${e.message}")
            return null
        }
        if (rawBytes.isEmpty()) {
            Logger.w(TAG, "文件为空: $uri")
            return null
        }
        Logger.i(TAG, "原始数据大小: ${rawBytes.size} bytes")

        // --- decode with fallback encodings ---
        val encodings = listOf(
            "UTF-8" to Charsets.UTF_8,
            "GB18030" to Charset.forName("GB18030"),
            "windows-1252" to Charset.forName("windows-1252")
        )
        var content: String? = null
        var usedEncoding: String? = null
        // Order matters: UTF-8 goes first, and the first charset that decodes the bytes without
        // error and whose text contains a timestamp wins, so a GB18030 file is not read as UTF-8.
        for ((name, charset) in encodings) {
            try {
                // newDecoder reports malformed input by throwing instead of substituting
                // characters, so bytes that are not valid UTF-8 fall through to GB18030.
                val decoded = charset.newDecoder().decode(ByteBuffer.wrap(rawBytes)).toString()
                if (looksValidLrc(decoded)) {
                    content = decoded
                    usedEncoding = name
                    Logger.i(TAG, "编码 $name 成功, 内容长度: ${decoded.length}")
                    break
                }
                Logger.d(TAG, "编码 $name 解析成功但内容无效, 试下一种")
            } catch (e: Throwable) {
                Logger.w(TAG, "编码 $name 失败: ${e.message}")
            }
        }
        // Reached when every charset either threw or produced text without a timestamp.
        if (content == null || usedEncoding == null) {
            Logger.w(TAG, "所有编码尝试均失败: $uri")
            return null
        }

        val result = parseLRCContent(content, usedEncoding)
        _currentRichLRC.value = result
        return result
    }

    /** 解析已加载到内存的 LRC 文本内容。 */
    fun parseLRCContent(text: String, encoding: String = "UTF-8"): LRCParseResult {
        // Stays null when no valid offset tag exists; a later offset tag overwrites an earlier
        // one.
        var offset: Double? = null
        // 最近捕获、尚未附加到歌词行的 note_sn
        var pendingNoteSn: String? = null
        val entries = mutableListOf<LyricLine>()

        for (rawLine in text.replace("\r\n", "\n").split('\n')) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue

            if (line.startsWith("[offset:")) {
                line.removePrefix("[offset:").removeSuffix("]").toDoubleOrNull()?.let {
                    // The tag value is in milliseconds and is stored in seconds, so "[offset:500]"
                    // gives 0.5.
                    offset = it / 1000.0
                    Logger.d(TAG, "parse offset: $offset")
                }
                continue
            }

            if (line.startsWith("[note_sn:")) {
                var value = line.removePrefix("[note_sn:")
                if (value.endsWith("]")) {
                    value = value.dropLast(1)
                }
                // A blank value clears any note_sn captured earlier instead of keeping it.
                pendingNoteSn = value.trim().takeIf { it.isNotEmpty() }
                Logger.d(TAG, "capture note_sn: ${pendingNoteSn ?: "<empty>"}")
                continue
            }

            if (line.startsWith("[")) {
                // Lines without a numeric timestamp, such as "[ar:...]" metadata tags, are skipped
                // here.
                val parsed = parseLyricLine(line) ?: continue
                val (times, lyricText) = parsed
                // Settings are read again for every line, so the values current at parse time
                // decide the filtering.
                val ignoreEmpty = configManager.ignoreEmptyLyrics.value
                val isEmptyLine = lyricText.trim().isEmpty()
                val filterEnabled = configManager.lyricFilterEnabled.value
                val blacklist = configManager.lyricFilterBlacklist.value
                val isBlacklistedContent = filterEnabled && blacklist.any { lyricText.contains(it) }
                // A filtered or unparsed line leaves pendingNoteSn untouched, so the note passes
                // to the next kept lyric line.
                if ((ignoreEmpty && isEmptyLine) || isBlacklistedContent) continue

                // note_sn 只附加到该行第一个时间戳上
                for ((index, t) in times.withIndex()) {
                    // "[00:01.00][00:05.00]hi" yields two entries with the same text, and only the
                    // 1.0 s entry carries the note.
                    entries.add(LyricLine(t, lyricText, if (index == 0) pendingNoteSn else null, 0.0))
                }
                pendingNoteSn = null
            }
        }
        // 文末残留的 note_sn：追加一条空歌词承载它
        if (pendingNoteSn != null) {
            // Uses the last entry in insertion order rather than the largest time; a last added
            // time of 30.0 gives 35.0, and an empty list gives 5.0.
            val syntheticTime = (entries.lastOrNull()?.time ?: 0.0) + 5.0
            entries.add(LyricLine(syntheticTime, "", pendingNoteSn, 0.0))
            Logger.d(TAG, "append synthetic lyric for trailing note_sn at ${syntheticTime}s")
        }

        // sortedBy is stable, so entries with equal times keep their file order.
        val sorted = entries.sortedBy { it.time }
        // Two-pass duration: compute from next line's time, last line gets 5s.
        val finalized: List<LyricLine> = sorted.mapIndexed { index, line ->
            val duration = if (index < sorted.lastIndex) {
                // Times 10.0 and 12.5 give the first line a duration of 2.5; lines with equal
                // times get 0.
                sorted[index + 1].time - line.time
            } else {
                5.0
            }
            line.copy(duration = duration.coerceAtLeast(0.0))
        }
        val result = LRCParseResult(
            offset = offset,
            lyrics = finalized,
            encoding = encoding
        )
        Logger.i(TAG, "parseLRCFull: ${result.lyrics.size} lines, encoding=$encoding, offset=${result.offset}s")
        for ((i, line) in result.lyrics.take(5).withIndex()) {
            Logger.i(TAG, "  line[$i] time=${line.time}s text='${line.text}'")
        }
        return result
    }

    // endregion

    // region Helpers

    /** 返回 (times, displayText)。 */
    private fun parseLyricLine(line: String): Pair<List<Double>, String>? {
        // [mm:ss]、[mm:ss.cs]、[mm:ss.ms]
        val re = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")
        // A line can hold several timestamps; each match becomes one time.
        val matches = re.findAll(line).toList()
        if (matches.isEmpty()) return null
        val times = matches.map { m ->
            val mm = m.groupValues[1].toDoubleOrNull() ?: 0.0
            val ss = m.groupValues[2].toDoubleOrNull() ?: 0.0
            val fractStr = m.groupValues[3]
            val frac = if (fractStr.isEmpty()) {
                0.0
            } else {
                // The fraction digits are read as a number, so leading zeros vanish and the
                // divisor alone sets the scale.
                val digits = fractStr.toDoubleOrNull() ?: 0.0
                // A colon before the fraction is always read as hundredths, so "[01:02:5]" reads as
                // 5/100 s; only a dot with a length other than 2 is treated as milliseconds, e.g.
                // "[01:02.500]" gives 62.5 s.
                val hasColon = line.contains(":$fractStr]") // cheap check: dot vs colon
                // "[00:12.34]" has two digits and gives 0.34, while "[00:12.5]" has one digit and
                // gives 5/1000 = 0.005.
                val isMill = !hasColon && fractStr.length != 2
                digits / (if (isMill) 1000.0 else 100.0)
            }
            // "[01:02.50]" gives 60 + 2 + 0.5 = 62.5 seconds.
            mm * 60.0 + ss + frac
        }
        // The text after the last timestamp is returned, so in "[00:01]a[00:02]b" the "a" between
        // the tags is dropped.
        val contentStartIdx = matches.last().range.last + 1
        val content = if (contentStartIdx < line.length) line.substring(contentStartIdx) else ""
        return times to content
    }

    private fun looksValidLrc(text: String): Boolean =
        Regex("""\[\d+:\d+[.:]?\d*]""").containsMatchIn(text)

    // endregion

    fun reset() {
        // Only clears the published result; configuration and later parsing are unaffected.
        _currentRichLRC.value = null
    }

    companion object {
        private const val TAG = "LRCLoader"
    }
}
