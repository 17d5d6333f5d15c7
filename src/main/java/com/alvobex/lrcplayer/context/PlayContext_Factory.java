/*
 * Assembles a PlayContext from seven dependencies held as Providers. The factory stores the
 * providers at construction and resolves them only when get() runs, so building the factory
 * creates no player, loader or manager yet. get() and newInstance pass arguments in one fixed
 * order, and that order must match the PlayContext constructor's parameter list.
 */
package com.alvobex.lrcplayer.context;

import android.content.Context;

import com.alvobex.lrcplayer.utils.AudioSessionManager;
import com.alvobex.lrcplayer.utils.NowPlayingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayContext_Factory implements Factory<PlayContext> {
  /**
   * Declared as AudioPlayer, so the graph's binding for that type decides which implementation
   * arrives in the PlayContext.
   */
  private final Provider<AudioPlayer> audioPlayerProvider;

  private final Provider<LRCLoader> lrcLoaderProvider;

  private final Provider<PlaylistProvider> playlistProvider;

  private final Provider<ConfigManager> configManagerProvider;

  private final Provider<AudioSessionManager> audioSessionManagerProvider;

  private final Provider<NowPlayingManager> nowPlayingManagerProvider;

  private final Provider<Context> contextProvider;

  public PlayContext_Factory(Provider<AudioPlayer> audioPlayerProvider,
      Provider<LRCLoader> lrcLoaderProvider, Provider<PlaylistProvider> playlistProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<AudioSessionManager> audioSessionManagerProvider,
      Provider<NowPlayingManager> nowPlayingManagerProvider, Provider<Context> contextProvider) {
    this.audioPlayerProvider = audioPlayerProvider;
    this.lrcLoaderProvider = lrcLoaderProvider;
    this.playlistProvider = playlistProvider;
    this.configManagerProvider = configManagerProvider;
    this.audioSessionManagerProvider = audioSessionManagerProvider;
    this.nowPlayingManagerProvider = nowPlayingManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlayContext get() {
    // Each provider is asked once per call, in parameter order, because Java evaluates arguments
    // left to right. Whether repeated calls share instances depends on how each provider is
    // scoped.
    return newInstance(audioPlayerProvider.get(), lrcLoaderProvider.get(), playlistProvider.get(), configManagerProvider.get(), audioSessionManagerProvider.get(), nowPlayingManagerProvider.get(), contextProvider.get());
  }

  public static PlayContext_Factory create(Provider<AudioPlayer> audioPlayerProvider,
      Provider<LRCLoader> lrcLoaderProvider, Provider<PlaylistProvider> playlistProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<AudioSessionManager> audioSessionManagerProvider,
      Provider<NowPlayingManager> nowPlayingManagerProvider, Provider<Context> contextProvider) {
    return new PlayContext_Factory(audioPlayerProvider, lrcLoaderProvider, playlistProvider, configManagerProvider, audioSessionManagerProvider, nowPlayingManagerProvider, contextProvider);
  }

  /**
   * Bypasses the providers entirely. The caller supplies every argument, and nothing here checks
   * for null.
   */
  public static PlayContext newInstance(AudioPlayer audioPlayer, LRCLoader lrcLoader,
      PlaylistProvider playlistProvider, ConfigManager configManager,
      AudioSessionManager audioSessionManager, NowPlayingManager nowPlayingManager,
      Context context) {
    return new PlayContext(audioPlayer, lrcLoader, playlistProvider, configManager, audioSessionManager, nowPlayingManager, context);
  }
}
