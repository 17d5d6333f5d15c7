/*
 * Declares a single method that injects dependencies into a LyricSyncService instance.
 */
package com.alvobex.lrcplayer.lyricweb.server;

public interface LyricSyncService_GeneratedInjector {
  void injectLyricSyncService(LyricSyncService lyricSyncService);
}
