/*
 * Exposes PlayControllerViewModel_HiltModules.KeyModule.provide() as a Boolean Factory. create()
 * always returns the same lazily built instance, and get() boxes the true that provide() returns.
 */
package com.alvobex.lrcplayer.player;

import dagger.internal.Factory;

public final class PlayControllerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlayControllerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlayControllerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PlayControllerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlayControllerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
