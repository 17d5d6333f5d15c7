/*
 * Makes PlayControllerViewModel visible to Hilt's view model factory through two Dagger modules.
 * One binds the class into the ViewModel map, and the other enters its class key into the key set.
 */
package com.alvobex.lrcplayer.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayControllerViewModel_HiltModules {
  private PlayControllerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This abstract method lets Dagger reuse PlayControllerViewModel's own binding as a ViewModel
     * map entry, so no factory code is written here.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PlayControllerViewModel.class)
    public abstract ViewModel binds(PlayControllerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PlayControllerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
