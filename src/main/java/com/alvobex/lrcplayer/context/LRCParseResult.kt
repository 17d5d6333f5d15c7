/*
 * Bundles parsed lines, an offset and notes; defaults are empty or zero.
 */
package com.alvobex.lrcplayer.context

data class LRCParseResult(
    val lines: List<LRCLine> = emptyList(),
    val offsetMs: Long = 0,
    val notes: List<String> = emptyList(),
)
