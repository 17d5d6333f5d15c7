/*
 * Builds the general lyric settings rows. Each row reads a view-model StateFlow through
 * collectAsState, so it recomposes when the value changes, and writes back through a setter or a
 * dialog flag. Dividers separate the rows, and the blacklist row shows only while filtering is on.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.alvobex.lrcplayer.context.LyricDisplayMode
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

internal class SettingPreferenceRows(
    private val viewModel: SettingViewModel,
    private val onOpenBlacklist: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // 1. 字幕显示模式
        val lyricModeLabel = getLabelCN(viewModel.lyricDisplayMode.collectAsState().value)
        SettingRowWithSelect("字幕显示模式", lyricModeLabel) { viewModel.showLyricModeDialog = true }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // 2. 歌词字号
        val lyricFontSize = viewModel.fontSize.collectAsState().value
        // The lambda receives the edited value from SettingRowWithText and passes it straight to
        // the view model setter.
        SettingRowWithText("字幕字号", lyricFontSize) { viewModel.setFontSize(it) }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // 3. 大字幕字号
        val lyricLargeFontSize = viewModel.subtitleFontSize.collectAsState().value
        SettingRowWithText("大字幕字号", lyricLargeFontSize) { viewModel.setSubtitleFontSize(it) }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // 4. 字幕提前时间 
        val lyricAdvanceTime = viewModel.subtitleAdvanceTime.collectAsState().value
        SettingRowWithText("字幕提前时间(秒)", lyricAdvanceTime) { viewModel.setSubtitleAdvanceTime(it) }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // 5. 歌词显示提前时间
        val lyricDisplayTime = viewModel.lyricDisplayTime.collectAsState().value
        SettingRowWithText("歌词显示提前时间(秒)", lyricDisplayTime) { viewModel.setLyricDisplayTime(it) }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // 6. 忽略空行歌词
        val ignoreEmptyLyrics = viewModel.ignoreEmptyLyrics.collectAsState().value
        SwitchRow("忽略空行歌词", ignoreEmptyLyrics) { viewModel.setIgnoreEmptyLyrics(it) }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // 7. 歌词过滤
        val lyricFilterEnabled = viewModel.lyricFilterEnabled.collectAsState().value
        SwitchRow("歌词过滤", lyricFilterEnabled) { viewModel.setLyricFilterEnabled(it) }

        // 8. 过滤黑名单（开启歌词过滤时显示）
        if (lyricFilterEnabled) {
            // The divider sits inside the branch, so no trailing divider follows the filter switch
            // when the blacklist row is hidden.
            HorizontalDivider(color = lrcPanelBackgroundHigh)
            // Only the list's size is shown, e.g. three entries render as "3条"; tapping calls
            // onOpenBlacklist.
            val blacklistSize = viewModel.lyricFilterBlacklist.collectAsState().value.size
            SettingRowWithChevron("过滤黑名单", "${blacklistSize}条", onOpenBlacklist)
        }
    }
}
