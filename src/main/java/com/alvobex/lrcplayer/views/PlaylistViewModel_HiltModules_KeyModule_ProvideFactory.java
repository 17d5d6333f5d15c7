/*
 * Dagger factory that wraps KeyModule.provide and returns the constant true it yields as a boxed
 * Boolean for the key-set map entry.
 */
package com.alvobex.lrcplayer.views;

import dagger.internal.Factory;

public final class PlaylistViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlaylistViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Calls the module method directly, so any change to the value it returns also shows up here.
   */
  public static boolean provide() {
    return PlaylistViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PlaylistViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaylistViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
