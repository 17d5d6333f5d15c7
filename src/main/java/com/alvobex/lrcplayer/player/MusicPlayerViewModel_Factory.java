/*
 * Supplies MusicPlayerViewModel objects to Dagger. The providers for PlayContext, LyricsViewModel
 * and ConfigManager are stored when the factory is built and read only inside get(), so no
 * dependency is resolved until a view model is requested.
 */
package com.alvobex.lrcplayer.player;

import com.alvobex.lrcplayer.context.ConfigManager;
import com.alvobex.lrcplayer.context.PlayContext;
import com.alvobex.lrcplayer.lyric.LyricsViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicPlayerViewModel_Factory implements Factory<MusicPlayerViewModel> {
  private final Provider<PlayContext> playContextProvider;

  private final Provider<LyricsViewModel> lyricsViewModelProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public MusicPlayerViewModel_Factory(Provider<PlayContext> playContextProvider,
      Provider<LyricsViewModel> lyricsViewModelProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.playContextProvider = playContextProvider;
    this.lyricsViewModelProvider = lyricsViewModelProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public MusicPlayerViewModel get() {
    // Resolves all three dependencies in the constructor's order and passes them to newInstance,
    // which returns a new view model on each call. Whether the dependencies themselves are shared
    // depends on how their providers are scoped.
    return newInstance(playContextProvider.get(), lyricsViewModelProvider.get(), configManagerProvider.get());
  }

  /**
   * Does the same as the public constructor: it stores the providers without calling any of them.
   */
  public static MusicPlayerViewModel_Factory create(Provider<PlayContext> playContextProvider,
      Provider<LyricsViewModel> lyricsViewModelProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new MusicPlayerViewModel_Factory(playContextProvider, lyricsViewModelProvider, configManagerProvider);
  }

  public static MusicPlayerViewModel newInstance(PlayContext playContext,
      LyricsViewModel lyricsViewModel, ConfigManager configManager) {
    return new MusicPlayerViewModel(playContext, lyricsViewModel, configManager);
  }
}
