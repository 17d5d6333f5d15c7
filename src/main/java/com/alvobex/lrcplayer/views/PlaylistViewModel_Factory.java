/*
 * Builds PlaylistViewModel objects for Dagger from three providers: PlayContext, PlaylistManager
 * and ConfigManager. get() resolves all three and passes them, in that order, to newInstance,
 * which calls the constructor; create() only wraps the providers.
 */
package com.alvobex.lrcplayer.views;

import com.alvobex.lrcplayer.context.ConfigManager;
import com.alvobex.lrcplayer.context.PlayContext;
import com.alvobex.lrcplayer.playlist.PlaylistManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistViewModel_Factory implements Factory<PlaylistViewModel> {
  /**
   * Each provider field is read once per get(), so the view model receives whatever instances the
   * bindings supply at that moment.
   */
  private final Provider<PlayContext> playContextProvider;

  private final Provider<PlaylistManager> playlistManagerProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public PlaylistViewModel_Factory(Provider<PlayContext> playContextProvider,
      Provider<PlaylistManager> playlistManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.playContextProvider = playContextProvider;
    this.playlistManagerProvider = playlistManagerProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public PlaylistViewModel get() {
    // Java evaluates the arguments left to right, so PlayContext is obtained before
    // PlaylistManager and ConfigManager.
    return newInstance(playContextProvider.get(), playlistManagerProvider.get(), configManagerProvider.get());
  }

  public static PlaylistViewModel_Factory create(Provider<PlayContext> playContextProvider,
      Provider<PlaylistManager> playlistManagerProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new PlaylistViewModel_Factory(playContextProvider, playlistManagerProvider, configManagerProvider);
  }

  public static PlaylistViewModel newInstance(PlayContext playContext,
      PlaylistManager playlistManager, ConfigManager configManager) {
    return new PlaylistViewModel(playContext, playlistManager, configManager);
  }
}
