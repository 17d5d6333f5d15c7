/*
 * Builds LyricSyncServer objects from a Context, a PlayContext and a ConfigManager, each resolved
 * from its provider when get() runs. This class implements Dagger's Factory, which is a Provider.
 * It can therefore fill the Provider of LyricSyncServer that LyricSyncService_MembersInjector
 * consumes.
 */
package com.alvobex.lrcplayer.lyricweb;

import android.content.Context;

import com.alvobex.lrcplayer.context.ConfigManager;
import com.alvobex.lrcplayer.context.PlayContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LyricSyncServer_Factory implements Factory<LyricSyncServer> {
  private final Provider<Context> appContextProvider;

  private final Provider<PlayContext> playContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public LyricSyncServer_Factory(Provider<Context> appContextProvider,
      Provider<PlayContext> playContextProvider, Provider<ConfigManager> configManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.playContextProvider = playContextProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public LyricSyncServer get() {
    // Resolves the providers on each call in argument order. The PlayContext and ConfigManager
    // handed over are shared with other consumers only if their bindings are scoped.
    return newInstance(appContextProvider.get(), playContextProvider.get(), configManagerProvider.get());
  }

  public static LyricSyncServer_Factory create(Provider<Context> appContextProvider,
      Provider<PlayContext> playContextProvider, Provider<ConfigManager> configManagerProvider) {
    return new LyricSyncServer_Factory(appContextProvider, playContextProvider, configManagerProvider);
  }

  public static LyricSyncServer newInstance(Context appContext, PlayContext playContext,
      ConfigManager configManager) {
    return new LyricSyncServer(appContext, playContext, configManager);
  }
}
