/*
 * Compile-time string constants, so each use is inlined where it is read, and the labels stay in
 * Chinese whatever the device locale, because they do not go through Android string resources.
 */
package com.alvobex.lrcplayer.setting

/**
 * Texts of the lyric filter blacklist screen.
 */
internal object ResString {
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_TITLE = "歌词黑名单"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_CONTENT_BACK = "返回"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_CONTENT_ADD = "添加"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_CONTENT_DELETE = "删除"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_ADD_TITLE = "添加关键词"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_DELETE_TITLE = "删除关键词"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_CONFIRM = "确定"
    const val SETTINGS_LYRIC_FILTER_BLACKLIST_CANCEL = "取消"
}
