/*
 * Creates LyricFilterBlacklistViewModel objects from a ConfigManager provider kept since
 * construction, which is queried only inside get().
 */
package com.alvobex.lrcplayer.setting;

import com.alvobex.lrcplayer.context.ConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LyricFilterBlacklistViewModel_Factory implements Factory<LyricFilterBlacklistViewModel> {
  private final Provider<ConfigManager> configProvider;

  public LyricFilterBlacklistViewModel_Factory(Provider<ConfigManager> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public LyricFilterBlacklistViewModel get() {
    // Fetches a ConfigManager and constructs a new view model on each call. Whether that
    // ConfigManager is shared depends on the provider's scope.
    return newInstance(configProvider.get());
  }

  public static LyricFilterBlacklistViewModel_Factory create(
      Provider<ConfigManager> configProvider) {
    return new LyricFilterBlacklistViewModel_Factory(configProvider);
  }

  public static LyricFilterBlacklistViewModel newInstance(ConfigManager config) {
    return new LyricFilterBlacklistViewModel(config);
  }
}
