/*
 * Wraps KeyModule.provide() as a Dagger Factory of Boolean. create() hands out one shared instance
 * that holds no state, and each get() forwards to provide(), which returns true.
 */
package com.alvobex.lrcplayer.player;

import dagger.internal.Factory;

public final class MusicPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MusicPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MusicPlayerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Because INSTANCE sits in a holder class, it is not built until create() first touches it, and
   * the JVM runs that initialization once.
   */
  private static final class InstanceHolder {
    private static final MusicPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MusicPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
