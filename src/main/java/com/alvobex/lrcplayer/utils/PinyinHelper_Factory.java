/*
 * Constructs PinyinHelper objects for Dagger, reading a Context from the provider on each get()
 * and passing it through newInstance.
 */
package com.alvobex.lrcplayer.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinyinHelper_Factory implements Factory<PinyinHelper> {
  private final Provider<Context> contextProvider;

  public PinyinHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PinyinHelper get() {
    return newInstance(contextProvider.get());
  }

  /**
   * A new factory is made on each call because each one keeps its own Context provider.
   */
  public static PinyinHelper_Factory create(Provider<Context> contextProvider) {
    return new PinyinHelper_Factory(contextProvider);
  }

  public static PinyinHelper newInstance(Context context) {
    return new PinyinHelper(context);
  }
}
