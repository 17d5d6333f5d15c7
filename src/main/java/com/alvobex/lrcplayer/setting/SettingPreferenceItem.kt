/*
 * Places the preference rows inside a SettingCard as a single lazy-list item.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingPreferenceItem(
    private val viewModel: SettingViewModel,
    private val onOpenBlacklist: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingCard {
            // Built anew on each recomposition, then run at once through its invoke operator.
            SettingPreferenceRows(
                viewModel = viewModel,
                onOpenBlacklist = onOpenBlacklist
            )()
        }
    }
}
