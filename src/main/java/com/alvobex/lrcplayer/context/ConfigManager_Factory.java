/*
 * Builds ConfigManager objects. get() pulls a preferences DataStore from the stored provider when
 * called and passes it to the ConfigManager constructor. The static create and newInstance methods
 * let a caller build either the factory or the ConfigManager directly.
 */
package com.alvobex.lrcplayer.context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigManager_Factory implements Factory<ConfigManager> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  public ConfigManager_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ConfigManager get() {
    return newInstance(dataStoreProvider.get());
  }

  public static ConfigManager_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new ConfigManager_Factory(dataStoreProvider);
  }

  public static ConfigManager newInstance(DataStore<Preferences> dataStore) {
    return new ConfigManager(dataStore);
  }
}
