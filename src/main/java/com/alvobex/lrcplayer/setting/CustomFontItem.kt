/*
 * Renders a one-row settings card showing the remote lyric font name, which is read from the view
 * model as Compose state.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun LazyItemScope.CustomFontItem(
    viewModel: SettingViewModel
) {
    SettingCard {
        // 远程歌词字体
        val remoteLyricCustomFontName by viewModel.remoteLyricCustomFontName.collectAsState()
        SettingRowWithChevron(
            "远程歌词字体 (占位)",
            remoteLyricCustomFontName.ifEmpty { "系统默认" },
            { }
        )
    }
}
