/*
 * Registers MusicPlayerViewModel with Hilt's view model lookup through two Dagger modules.
 * BindsModule puts the view model into the ViewModel map under its class key, and KeyModule adds
 * the same key to the key set that Hilt checks.
 */
package com.alvobex.lrcplayer.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MusicPlayerViewModel_HiltModules {
  private MusicPlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This abstract method needs no body, because Dagger reuses MusicPlayerViewModel's own binding
     * as a ViewModel map entry.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(MusicPlayerViewModel.class)
    public abstract ViewModel binds(MusicPlayerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(MusicPlayerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
