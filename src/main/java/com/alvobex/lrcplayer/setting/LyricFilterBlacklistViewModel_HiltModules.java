/*
 * Two Dagger modules add LyricFilterBlacklistViewModel to Hilt's view model lookup. BindsModule
 * contributes it as a ViewModel keyed by its class, and KeyModule adds that class key to the key
 * set.
 */
package com.alvobex.lrcplayer.setting;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LyricFilterBlacklistViewModel_HiltModules {
  private LyricFilterBlacklistViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(LyricFilterBlacklistViewModel.class)
    public abstract ViewModel binds(LyricFilterBlacklistViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(LyricFilterBlacklistViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
