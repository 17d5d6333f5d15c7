package com.alvobex.lrcplayer.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 拼音辅助工具类
 *
 * 用于将中文文本转换为拼音首字母和全拼，支持拼音搜索功能。
 * 加载 Assets 下的 pinyin_table.txt 数据文件，
 * 构建内存映射表实现快速拼音查询。
 *
 * 数据文件格式（每行）：
 * ```
 * 汉字<TAB>全拼<TAB>首字母
 * ```
 *
 * 命中策略：
 * 1. 原文字符串包含（大小写不敏感）
 * 2. 拼音首字母包含（大小写不敏感）
 * 3. 拼音全拼包含（大小写不敏感）
 *
 * @param context 应用上下文，通过 Hilt 注入
 */
@Singleton
class PinyinHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /** 拼音表文件名（位于 Assets 目录） */
    companion object {
        const val PINYIN_TABLE_FILE = "pinyin_table.txt"
    }

    /** 拼音映射表：汉字 → (全拼, 首字母) */
    private val table: HashMap<Char, Pair<String, String>> = loadTable()

    /**
     * 从 Assets 中加载拼音映射表
     *
     * 读取 pinyin_table.txt 文件，解析为 HashMap。
     * 文件格式：`汉字\t全拼\t首字母`
     *
     * @return 构建好的拼音映射表（读取失败时为空表）
     */
    private fun loadTable(): HashMap<Char, Pair<String, String>> {
        val map = HashMap<Char, Pair<String, String>>(21_000)

        val text = try {
            context.assets.open(PINYIN_TABLE_FILE).bufferedReader().use { reader -> reader.readText() }
        } catch (e: Throwable) {
            Logger.e("PinyinHelper", "Failed to load $PINYIN_TABLE_FILE: ${e.message}")
            return map
        }

        for (line in text.split('\n')) {
            if (line.isNotEmpty()) {
                val parts = line.split('\t')
                if (parts.size == 3) {
                    val char = parts[0].firstOrNull() ?: continue
                    map[char] = Pair(parts[1], parts[2])
                }
            }
        }

        Logger.i("PinyinHelper", "Loaded ${map.size} pinyin entries")
        return map
    }

    /**
     * 将中文文本转换为拼音首字母序列
     *
     * 非中文的字母直接转小写保留，数字、符号、空格等忽略。
     * 中文字符查表获取首字母，未找到则取原字符小写。
     *
     * @param name 待转换的中文文本
     * @return 拼音首字母字符串
     */
    fun getPinyinInitials(name: String): String {
        val sb = StringBuilder(name.length)
        for (c in name) {
            when {
                isChineseChar(c) -> {
                    val initials = table[c]?.second
                    if (initials != null) {
                        sb.append(initials)
                    } else {
                        sb.append(c.lowercaseChar())
                    }
                }
                c.isLetter() -> sb.append(c.lowercaseChar())
                else -> { /* 忽略数字、符号、空格等 */ }
            }
        }
        return sb.toString()
    }

    /**
     * 将中文文本转换为拼音全拼序列
     *
     * 非中文的字母直接转小写保留，数字、符号、空格等忽略。
     * 中文字符查表获取全拼，未找到则取原字符小写。
     *
     * @param name 待转换的中文文本
     * @return 拼音全拼字符串
     */
    fun getFullPinyin(name: String): String {
        val sb = StringBuilder(name.length * 2)
        for (c in name) {
            when {
                isChineseChar(c) -> {
                    val full = table[c]?.first
                    if (full != null) {
                        sb.append(full)
                    } else {
                        sb.append(c.lowercaseChar())
                    }
                }
                c.isLetter() -> sb.append(c.lowercaseChar())
                else -> { /* 忽略数字、符号、空格等 */ }
            }
        }
        return sb.toString()
    }

    /**
     * 判断目标字符串是否匹配搜索查询
     *
     * 支持三种匹配方式（按优先级）：
     * 1. 原文包含 query（大小写不敏感）
     * 2. 拼音首字母包含 query
     * 3. 拼音全拼包含 query
     *
     * @param target 目标字符串（通常为歌手名或歌曲名）
     * @param query 搜索查询字符串
     * @return 是否匹配
     */
    fun matches(target: String, query: String): Boolean {
        if (query.isEmpty()) return false

        // 1. 原文包含（大小写不敏感）
        if (target.contains(query, ignoreCase = true)) return true

        // 2. 拼音首字母包含
        val initials = query.lowercase()
        if (getPinyinInitials(target).contains(initials)) return true

        // 3. 拼音全拼包含
        val full = query.lowercase()
        if (getFullPinyin(target).contains(full)) return true

        return false
    }

    /**
     * 检查字符是否为中文字符
     *
     * 涵盖中日韩统一表意文字及其扩展区。
     *
     * @param c 待检查的字符
     * @return 是否为中文字符
     */
    private fun isChineseChar(c: Char): Boolean {
        return c.code in 0x4E00..0x9FFF ||      // CJK 统一汉字
               c.code in 0x3400..0x4DBF ||      // CJK 扩展 A
               c.code in 0x20000..0x2A6DF       // CJK 扩展 B
    }

    /**
     * 获取已加载的拼音映射表大小
     *
     * @return 映射表中的汉字条目数量
     */
    fun size(): Int = table.size
}
