/*
 * Builds the wave setting rows from view-model state: a switch for the wave background and a theme
 * selector.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.alvobex.lrcplayer.context.WaveColorTheme
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackgroundHigh

internal class SettingWaveRows(private val viewModel: SettingViewModel) {
    @Composable
    operator fun invoke() {
        val showWaveBackground = viewModel.showWaveBackground.collectAsState().value
        SwitchRow("水波纹背景", showWaveBackground) { viewModel.setShowWaveBackground(it) }
        HorizontalDivider(color = lrcPanelBackgroundHigh)

        // The theme label comes from getLabelCN; tapping only sets showWaveThemeDialog, and no
        // divider follows this last row.
        val waveThemeLabel = getLabelCN(viewModel.waveColorTheme.collectAsState().value)
        SettingRowWithSelect("水波纹主题", waveThemeLabel) { viewModel.showWaveThemeDialog = true }
    }
}
