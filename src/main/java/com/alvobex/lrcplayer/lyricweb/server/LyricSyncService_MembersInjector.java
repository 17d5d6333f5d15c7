/*
 * Performs field injection of a LyricSyncServer into an already constructed LyricSyncService.
 * injectMembers draws the server from the provider and delegates to the static setter.
 */
package com.alvobex.lrcplayer.lyricweb.server;

import com.alvobex.lrcplayer.lyricweb.LyricSyncServer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LyricSyncService_MembersInjector implements MembersInjector<LyricSyncService> {
  private final Provider<LyricSyncServer> lyricSyncServerProvider;

  public LyricSyncService_MembersInjector(Provider<LyricSyncServer> lyricSyncServerProvider) {
    this.lyricSyncServerProvider = lyricSyncServerProvider;
  }

  public static MembersInjector<LyricSyncService> create(
      Provider<LyricSyncServer> lyricSyncServerProvider) {
    return new LyricSyncService_MembersInjector(lyricSyncServerProvider);
  }

  @Override
  public void injectMembers(LyricSyncService instance) {
    injectLyricSyncServer(instance, lyricSyncServerProvider.get());
  }

  public static void injectLyricSyncServer(LyricSyncService instance,
      LyricSyncServer lyricSyncServer) {
    // This is a direct field write, so lyricSyncServer must be visible from this package. The
    // service has the server only after this line runs.
    instance.lyricSyncServer = lyricSyncServer;
  }
}
