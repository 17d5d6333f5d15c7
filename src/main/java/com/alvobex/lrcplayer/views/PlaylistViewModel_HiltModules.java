/*
 * Registers PlaylistViewModel with Hilt's view-model maps through two Dagger modules: BindsModule
 * maps the class key to the instance as a ViewModel, and KeyModule adds the same class key to the
 * key set.
 */
package com.alvobex.lrcplayer.views;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaylistViewModel_HiltModules {
  private PlaylistViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PlaylistViewModel.class)
    public abstract ViewModel binds(PlaylistViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PlaylistViewModel.class)
    public static boolean provide() {
      // The returned value is always true; the entry records the class key in the key set.
      return true;
    }
  }
}
