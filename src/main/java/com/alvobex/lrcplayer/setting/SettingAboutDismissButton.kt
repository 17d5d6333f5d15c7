/*
 * Renders a text button that sets the view model's showAboutDialog flag to false when clicked,
 * with shared close-text content.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class SettingAboutDismissButton(
    private val viewModel: SettingViewModel
) {
    @Composable
    operator fun invoke() = TextButton(
        onClick = { viewModel.showAboutDialog = false },
        content = ComposableSingletons.SettingScreenKt.aboutCloseText
    )
}
