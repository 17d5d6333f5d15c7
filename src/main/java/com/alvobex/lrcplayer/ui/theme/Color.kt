package com.alvobex.lrcplayer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * LRCMusicPlayer 配色（深色模式专用）
 *
 * Android 端为单模式（无浅色变体），颜色不走 isSystemInDarkTheme() 分支。
 */
val lrcBlue = Color(0xFF007AFF)

/** 主要文字 */
val lrcTextPrimary = Color(0xFFFFFFFF)

/** 次要文字：占位、弱提示（≈70% alpha 白） */
val lrcTextSecondary = Color(0xB3FFFFFF)

/** 窗口背景：pure black */
val lrcBackground = Color(0xFF000000)

/** 内容面板/卡片背景：dark gray（≈0.11） */
val lrcPanelBackground = Color(0xFF1C1C1E)

/** 内容面板/卡片背景（更高一级）：略亮的 dark gray（≈0.17） */
val lrcPanelBackgroundHigh = Color(0xFF2C2C2E)

/** 分隔线：白 ≈12% alpha */
val lrcSeparator = Color(0x1FFFFFFF)

/** 警告/错误：red */
val lrcError = Color(0xFFFF3B30)

/** 成功：green */
val lrcSuccess = Color(0xFF34C759)
