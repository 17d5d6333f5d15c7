/*
 * Creates LRCLoaderImpl objects from a Context and a ConfigManager. Both are resolved from
 * providers only when get() is called. create builds the factory, and newInstance builds the
 * loader directly, with arguments in the constructor's order.
 */
package com.alvobex.lrcplayer.lyric;

import android.content.Context;

import com.alvobex.lrcplayer.context.ConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LRCLoaderImpl_Factory implements Factory<LRCLoaderImpl> {
  /**
   * Only the name says this is the application Context; the factory does not check which Context
   * the provider returns.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<ConfigManager> configManagerProvider;

  public LRCLoaderImpl_Factory(Provider<Context> appContextProvider,
      Provider<ConfigManager> configManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.configManagerProvider = configManagerProvider;
  }

  @Override
  public LRCLoaderImpl get() {
    return newInstance(appContextProvider.get(), configManagerProvider.get());
  }

  public static LRCLoaderImpl_Factory create(Provider<Context> appContextProvider,
      Provider<ConfigManager> configManagerProvider) {
    return new LRCLoaderImpl_Factory(appContextProvider, configManagerProvider);
  }

  public static LRCLoaderImpl newInstance(Context appContext, ConfigManager configManager) {
    return new LRCLoaderImpl(appContext, configManager);
  }
}
