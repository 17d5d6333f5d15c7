/*
 * Declares the hook a Dagger component implements to inject PlaybackService's fields.
 */
package com.alvobex.lrcplayer.player;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
