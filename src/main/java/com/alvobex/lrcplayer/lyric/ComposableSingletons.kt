/*
 * Holds a reusable composable lambda for lazy list items that emits a fixed-height spacer.
 */
package com.alvobex.lrcplayer.lyric

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** LRC 预览列表中 120dp 高的留白项。 */
internal object LRCPreviewViewSingletons {
    /**
     * Declared var, so callers get whatever lambda is assigned when they invoke it.
     */
    internal var bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(120.dp))
    }
}
