/*
 * Builds the settings screen as one scrolling LazyColumn that alternates section titles with
 * setting items, passing the shared SettingViewModel into each item so they all read and write the
 * same configuration. The two navigation callbacks only travel through to their rows, so the
 * caller decides where they lead. The about row does not navigate; it raises a dialog flag on the
 * view model for other code to observe.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

@Composable
fun SettingScreenContent(
    padding: PaddingValues,
    viewModel: SettingViewModel,
    onOpenBlacklist: () -> Unit,
    onOpenLogs: () -> Unit,
) {
    // Padding is applied after fillMaxSize, so the list fills the screen but its content stays
    // inside the insets the caller passes in.
    LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
        item { SettingSectionTitle("歌词") }
        // The item object is built inside the item lambda, so a new instance is made whenever that
        // item recomposes, and its invoke runs with it as the receiver.
        item { with(SettingPreferenceItem(viewModel, onOpenBlacklist)) { invoke() } }
        item { SettingSectionTitle("背景") }
        item { with(SettingWaveItem(viewModel)) { invoke() } }
        item { SettingSectionTitle("播放") }
        item { PlaybackSettingsItem(viewModel) }
        item { SettingSectionTitle("远程") }
        item { RemoteSettingsItem(viewModel) }
        item { SettingSectionTitle("字体") }
        item { CustomFontItem(viewModel) }
        item { SettingSectionTitle("其他") }
        item {
            SettingCard {
                SettingRowWithChevron(
                    label = "查看日志",
                    desc = "应用调试日志",
                    onClick = onOpenLogs,
                    icon = Icons.Default.BugReport,
                )
                HorizontalDivider(color = lrcPanelBackgroundHigh)
                SettingRowWithChevron(
                    label = "关于",
                    desc = "雪人极简音乐播放器 v1.0",
                    onClick = { viewModel.showAboutDialog = true },
                    icon = Icons.Default.Info,
                )
            }
        }
        // Leaves 32 dp of empty space after the last card so it does not sit flush against the
        // bottom edge.
        item { Spacer(Modifier.height(32.dp)) }
    }
}
