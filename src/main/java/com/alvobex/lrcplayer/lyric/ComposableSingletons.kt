package com.alvobex.lrcplayer.lyric

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** LRC 预览列表中 120dp 高的留白项。 */
internal object `ComposableSingletons$LRCPreviewViewKt` {
    /**
     * Places a 120dp gap in the lazy list, for example so the last lyric can scroll away from the
     * bottom edge.
     */
    internal var `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(120.dp))
    }
}
