/*
 * Interface that only extends PlaylistScreenEntryPoint and adds no methods of its own.
 */
package com.alvobex.lrcplayer.views;

public interface HiltWrapper_PlaylistScreenEntryPoint extends PlaylistScreenEntryPoint {
}
