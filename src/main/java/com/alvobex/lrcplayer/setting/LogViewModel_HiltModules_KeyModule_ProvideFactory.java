/*
 * Wraps LogViewModel_HiltModules.KeyModule.provide() in a Boolean Factory. create() hands back a
 * single lazily built instance, and get() boxes the true that provide() returns.
 */
package com.alvobex.lrcplayer.setting;

import dagger.internal.Factory;

public final class LogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LogViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
