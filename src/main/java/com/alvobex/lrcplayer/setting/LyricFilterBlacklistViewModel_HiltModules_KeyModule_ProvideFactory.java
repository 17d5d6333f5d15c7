/*
 * Exposes LyricFilterBlacklistViewModel_HiltModules.KeyModule.provide() as a Boolean Factory.
 * create() returns one shared instance built on first use, and get() forwards to provide(), which
 * returns true.
 */
package com.alvobex.lrcplayer.setting;

import dagger.internal.Factory;

public final class LyricFilterBlacklistViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LyricFilterBlacklistViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LyricFilterBlacklistViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first call to create().
   */
  private static final class InstanceHolder {
    private static final LyricFilterBlacklistViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LyricFilterBlacklistViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
