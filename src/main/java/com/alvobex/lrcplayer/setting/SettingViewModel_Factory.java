/*
 * Builds SettingViewModel from a ConfigManager provider that is stored at construction and
 * resolved only inside get().
 */
package com.alvobex.lrcplayer.setting;

import com.alvobex.lrcplayer.context.ConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingViewModel_Factory implements Factory<SettingViewModel> {
  private final Provider<ConfigManager> configProvider;

  public SettingViewModel_Factory(Provider<ConfigManager> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SettingViewModel get() {
    // Each call pulls a ConfigManager from the provider and returns a new SettingViewModel built
    // around it.
    return newInstance(configProvider.get());
  }

  public static SettingViewModel_Factory create(Provider<ConfigManager> configProvider) {
    return new SettingViewModel_Factory(configProvider);
  }

  public static SettingViewModel newInstance(ConfigManager config) {
    return new SettingViewModel(config);
  }
}
