/*
 * Registers LogViewModel for Hilt's view model lookup. BindsModule maps the class key to the
 * ViewModel binding, and KeyModule records the same key in the key set.
 */
package com.alvobex.lrcplayer.setting;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LogViewModel_HiltModules {
  private LogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(LogViewModel.class)
    public abstract ViewModel binds(LogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(LogViewModel.class)
    public static boolean provide() {
      // The constant true is the value stored under LogViewModel's key in the key set.
      return true;
    }
  }
}
