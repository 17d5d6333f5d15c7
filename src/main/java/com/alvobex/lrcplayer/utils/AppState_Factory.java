/*
 * Supplies AppState instances to Dagger; each get() call builds a new AppState through
 * newInstance, with nothing to resolve first.
 */
package com.alvobex.lrcplayer.utils;

import dagger.internal.Factory;

public final class AppState_Factory implements Factory<AppState> {
  @Override
  public AppState get() {
    return newInstance();
  }

  public static AppState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppState newInstance() {
    return new AppState();
  }

  /**
   * The holder creates the single shared factory the first time create() reads it.
   */
  private static final class InstanceHolder {
    private static final AppState_Factory INSTANCE = new AppState_Factory();
  }
}
