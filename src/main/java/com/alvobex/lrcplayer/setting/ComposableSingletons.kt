package com.alvobex.lrcplayer.setting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.alvobex.lrcplayer.ui.theme.lrcTextPrimary

/**
 * Shared contents of the settings screen. SettingScreenKt is a property, not a nested object, so
 * its JVM name cannot clash with the class the Compose compiler makes for SettingScreen.kt.
 */
internal object ComposableSingletons {
    /**
     * Points at the same object, so ComposableSingletons.SettingScreenKt.topBarTitle and
     * SettingScreenSingletons.topBarTitle are one instance.
     */
    val SettingScreenKt = SettingScreenSingletons
}

/**
 * Each lambda is created once when the object is first used, and every read returns that same
 * instance.
 */
internal object SettingScreenSingletons {
    /** Top bar title. */
    val topBarTitle: @Composable () -> Unit = { Text("设置") }

    /** Back arrow of the top bar. */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = lrcTextPrimary)
    }

    /** Text of the about dialog's close button. */
    val aboutCloseText: @Composable RowScope.() -> Unit = { Text("关闭") }
}
