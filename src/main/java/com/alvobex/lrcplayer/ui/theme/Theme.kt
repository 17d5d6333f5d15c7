package com.alvobex.lrcplayer.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Every container tier is pinned to a panel color so Material components never fall back to
 * default tones; Highest reuses the High color, so only two panel shades exist.
 */
private val LrcDarkColors: ColorScheme = darkColorScheme(
    // 主操作 / accent
    primary = LrcBlue,
    onPrimary = LrcTextPrimary,
    secondary = LrcBlue,
    onSecondary = LrcTextPrimary,
    // 背景 / 表面
    background = LrcBackground,
    onBackground = LrcTextPrimary,
    surface = LrcBackground,
    onSurface = LrcTextPrimary,
    // 次要表面（卡片/次级容器）
    surfaceVariant = LrcPanelBackground,
    onSurfaceVariant = LrcTextSecondary,
    // 错误
    error = LrcError,
    onError = LrcTextPrimary,
    // 分隔 / 描边
    outline = LrcSeparator,
    outlineVariant = LrcSeparator,
    // 容器层级
    surfaceContainer = LrcPanelBackground,
    surfaceContainerHigh = LrcPanelBackgroundHigh,
    surfaceContainerHighest = LrcPanelBackgroundHigh,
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
    // The scheme is fixed and not chosen by system theme or dynamic color, so every screen renders
    // dark regardless of device setting.
    MaterialTheme(
        colorScheme = LrcDarkColors,
        content = content,
    )
}
