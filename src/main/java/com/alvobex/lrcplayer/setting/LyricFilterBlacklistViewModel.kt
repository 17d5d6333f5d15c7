/*
 * Edits the lyric-filter keyword blacklist kept in ConfigManager. Reads go through the config's
 * state flow, and each change writes a whole new list back through setLyricFilterBlacklist.
 */
package com.alvobex.lrcplayer.setting

import androidx.lifecycle.ViewModel
import com.alvobex.lrcplayer.context.ConfigManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class LyricFilterBlacklistViewModel @Inject constructor(
    private val config: ConfigManager
) : ViewModel() {

    val blacklist: StateFlow<List<String>> = config.lyricFilterBlacklist

    fun addKeyword(keyword: String): Boolean {
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return false
        // The match is exact and made after trimming, so blank input or a duplicate returns false
        // and writes nothing.
        if (trimmed in blacklist.value) return false
        config.setLyricFilterBlacklist(blacklist.value + trimmed)
        return true
    }

    fun removeKeyword(keyword: String) {
        config.setLyricFilterBlacklist(blacklist.value.filter { it != keyword })
    }

    fun removeAt(index: Int) {
        // An index outside the list is ignored and nothing is written.
        if (index in blacklist.value.indices) {
            val updated = blacklist.value.toMutableList().apply { removeAt(index) }
            config.setLyricFilterBlacklist(updated)
        }
    }
}
