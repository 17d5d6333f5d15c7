package com.alvobex.lrcplayer.utils

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Regex

@Singleton
class TextParser @Inject constructor() {

    /**
     * 从文本中提取第一个有意义的词/词组：
     * - 优先提取文本中第一段连续的 CJK（汉字/假名/谚文）字符，最多 2 个
     *   （如"中国"而非"中"），其前面的非 CJK 字符被跳过
     * - 如果文本中没有 CJK 字符，按空白分割返回第一个非空段
     */
    fun extractFirstWord(text: String): String {
        if (text.isBlank()) return ""

        val trimmed = text.trim()

        // 收集第一段连续的 CJK 字符，最多 2 个
        val sb = StringBuilder()
        for (ch in trimmed) {
            if (isCjk(ch)) {
                sb.append(ch)
                if (sb.length >= 2) break
            } else if (sb.isNotEmpty()) {
                break
            }
        }
        if (sb.isNotEmpty()) return sb.toString()

        // 退化方案：按空白分割取第一段
        return trimmed.split(Regex("\\s+")).firstOrNull { it.isNotBlank() } ?: ""
    }

    private fun isCjk(ch: Char): Boolean {
        val code = ch.code
        return code in 0x4E00..0x9FFF ||      // CJK Unified Ideographs
               code in 0x3400..0x4DBF ||      // CJK Ext A
               code in 0xF900..0xFAFF ||      // CJK Compat Ideographs
               code in 0x3040..0x309F ||      // Hiragana
               code in 0x30A0..0x30FF ||      // Katakana
               code in 0xAC00..0xD7AF         // Hangul
    }
}
