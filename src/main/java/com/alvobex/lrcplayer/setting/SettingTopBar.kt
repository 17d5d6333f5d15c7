/*
 * Renders the settings top app bar, with the shared title, a back icon that calls onBack, and the
 * panel background with primary-coloured title text.
 */
package com.alvobex.lrcplayer.setting

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.alvobex.lrcplayer.ui.theme.lrcPanelBackground
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary

internal class SettingTopBar(
    private val onBack: () -> Unit
) {
    /**
     * TopAppBar and topAppBarColors are marked experimental in Material 3, so this opt-in is
     * required to call them.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() = TopAppBar(
        title = ComposableSingletons.SettingScreenKt.topBarTitle,
        navigationIcon = { SettingBackNavigationIcon(onBack)() },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = lrcPanelBackground,
            titleContentColor = lrcTextPrimary
        )
    )
}
