/*
 * Supplies PlaylistManager objects, each built from a Context and a ConfigManager taken from
 * providers held since construction. get() resolves both providers and delegates to newInstance,
 * which calls the constructor.
 */
package com.alvobex.lrcplayer.playlist;

import android.content.Context;

import com.alvobex.lrcplayer.context.ConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistManager_Factory implements Factory<PlaylistManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public PlaylistManager_Factory(Provider<Context> contextProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.contextProvider = contextProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public PlaylistManager get() {
    // The providers are called in argument order, context first, and each call returns a new
    // PlaylistManager.
    return newInstance(contextProvider.get(), configManagerProvider.get());
  }

  public static PlaylistManager_Factory create(Provider<Context> contextProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new PlaylistManager_Factory(contextProvider, configManagerProvider);
  }

  /**
   * Builds a manager from explicit arguments without going through the providers.
   */
  public static PlaylistManager newInstance(Context context, ConfigManager configManager) {
    return new PlaylistManager(context, configManager);
  }
}
