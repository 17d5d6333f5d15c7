/*
 * Places the wave rows inside a SettingCard as a single lazy-list item.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingWaveItem(private val viewModel: SettingViewModel) {
    @Composable
    operator fun LazyItemScope.invoke() = SettingCard { SettingWaveRows(viewModel)() }
}
