/*
 * Builds the playback settings card, with themed dividers between the rows. Each row collects one
 * view-model flow as Compose state and sends edits back through a setter. The loop-mode and
 * sort-order rows only set the view model's dialog flags, so tapping them changes no setting
 * directly.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

@Composable
fun LazyItemScope.PlaybackSettingsItem(
    viewModel: SettingViewModel
) {
    SettingCard {
        // 循环模式
        val cyclicMode by viewModel.cyclicMode.collectAsState()
        SettingRowWithSelect(
            "循环模式",
            viewModel.cycleModeLabel(cyclicMode),
            { viewModel.showCycleModeDialog = true }
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 歌单排序方式
        val sortBy by viewModel.sortBy.collectAsState()
        SettingRowWithSelect(
            "歌单排序方式",
            getLabelCN(sortBy),
            { viewModel.showSortByDialog = true }
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 播放页显示下一首歌信息
        val showNextSongInfo by viewModel.showNextSongInfo.collectAsState()
        SwitchRow(
            "播放页显示下一首歌信息",
            showNextSongInfo,
            onCheckedChange = { viewModel.setShowNextSongInfo(it) }
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 是否开启淡入淡出
        val enabledVolumeRamp by viewModel.enabledVolumeRamp.collectAsState()
        SwitchRow(
            "淡入淡出",
            enabledVolumeRamp,
            onCheckedChange = { viewModel.setEnabledVolumeRamp(it) }
        )
        HorizontalDivider(color = lrcPanelBackgroundHigh)
        // 淡出时长(秒)
        val fadeOutDuration by viewModel.fadeOutDuration.collectAsState()
        // Each edit goes straight to setFadeOutDuration; this row does no conversion or range
        // check of its own.
        SettingRowWithText(
            "淡出时长(秒)",
            fadeOutDuration,
            onValueChange = { viewModel.setFadeOutDuration(it) }
        )
    }
}
