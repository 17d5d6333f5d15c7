/*
 * Renders an icon button that invokes the caller-supplied onBack callback; its content is the
 * shared back-arrow icon lambda.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SettingBackNavigationIcon(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() = IconButton(
        onClick = onBack,
        content = ComposableSingletons.SettingScreenKt.backArrowIcon
    )
}
