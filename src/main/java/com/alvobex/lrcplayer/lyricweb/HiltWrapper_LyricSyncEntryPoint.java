/*
 * Adds no members of its own; it only re-exposes LyricSyncEntryPoint.
 */
package com.alvobex.lrcplayer.lyricweb;

public interface HiltWrapper_LyricSyncEntryPoint extends LyricSyncEntryPoint {
}
