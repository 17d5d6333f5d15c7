/*
 * Builds LyricsViewModel instances from a PlayContext, a ConfigManager and a lyric loader, each
 * pulled from its provider when get() runs. The static methods mirror that: create wraps three
 * providers in a new factory, and newInstance calls the constructor directly with ready objects.
 */
package com.alvobex.lrcplayer.lyric;

import com.alvobex.lrcplayer.context.ConfigManager;
import com.alvobex.lrcplayer.context.PlayContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LyricsViewModel_Factory implements Factory<LyricsViewModel> {
  private final Provider<PlayContext> playContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  /**
   * Typed to the concrete LRCLoaderImpl rather than the LRCLoader type that PlayContext_Factory
   * uses, so this view model receives whatever the graph binds for LRCLoaderImpl.
   */
  private final Provider<LRCLoaderImpl> lrcLoaderProvider;

  public LyricsViewModel_Factory(Provider<PlayContext> playContextProvider,
      Provider<ConfigManager> configManagerProvider, Provider<LRCLoaderImpl> lrcLoaderProvider) {
    this.playContextProvider = playContextProvider;
    this.configManagerProvider = configManagerProvider;
    this.lrcLoaderProvider = lrcLoaderProvider;
  }

  @Override
  public LyricsViewModel get() {
    return newInstance(playContextProvider.get(), configManagerProvider.get(), lrcLoaderProvider.get());
  }

  public static LyricsViewModel_Factory create(Provider<PlayContext> playContextProvider,
      Provider<ConfigManager> configManagerProvider, Provider<LRCLoaderImpl> lrcLoaderProvider) {
    return new LyricsViewModel_Factory(playContextProvider, configManagerProvider, lrcLoaderProvider);
  }

  public static LyricsViewModel newInstance(PlayContext playContext,
      ConfigManager configManager, LRCLoaderImpl lrcLoader) {
    return new LyricsViewModel(playContext, configManager, lrcLoader);
  }
}
