package com.alvobex.lrcplayer.views.components

/** Edge a full-screen sheet slides in from (see FullScreenSheetAnimated). */
enum class SlideFrom {
    Right,
    Bottom
}
