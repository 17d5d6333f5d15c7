/*
 * Builds one fixed dark Material 3 color scheme from the palette values and applies it to every
 * composable passed into the theme entry point. Primary and secondary share the same accent, so
 * components using either role look alike, and the three surface-container levels fall onto two
 * panel grays.
 */
package com.alvobex.lrcplayer.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

private val LrcDarkColors: ColorScheme = darkColorScheme(
    // 主操作 / accent
    primary = lrcBlue,
    onPrimary = lrcTextPrimary,
    secondary = lrcBlue,
    onSecondary = lrcTextPrimary,
    // 背景 / 表面
    background = lrcBackground,
    onBackground = lrcTextPrimary,
    surface = lrcBackground,
    onSurface = lrcTextPrimary,
    // 次要表面（卡片/次级容器）
    surfaceVariant = lrcPanelBackground,
    onSurfaceVariant = lrcTextSecondary,
    // 错误
    error = lrcError,
    onError = lrcTextPrimary,
    // 分隔 / 描边
    outline = lrcSeparator,
    outlineVariant = lrcSeparator,
    // 容器层级
    surfaceContainer = lrcPanelBackground,
    surfaceContainerHigh = lrcPanelBackgroundHigh,
    surfaceContainerHighest = lrcPanelBackgroundHigh,
)

/**
 * LRCMusicPlayer 主题入口
 *
 * 单模式：仅接受 [content]，始终使用 LrcDarkColors。无 dark/light 双模式，
 * 无 isSystemInDarkTheme()，无动态取色。
 */
@Composable
fun LRCMusicPlayerTheme(
    content: @Composable () -> Unit,
) {
    // Any role not set in LrcDarkColors keeps the default that darkColorScheme assigns.
    MaterialTheme(
        colorScheme = LrcDarkColors,
        content = content,
    )
}
