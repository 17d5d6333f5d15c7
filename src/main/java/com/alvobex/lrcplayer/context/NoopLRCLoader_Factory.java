/*
 * Supplies NoopLRCLoader objects with no dependencies. create() always returns one shared factory
 * kept in a lazily initialised holder class, while each get() makes a new loader.
 */
package com.alvobex.lrcplayer.context;

import dagger.internal.Factory;

public final class NoopLRCLoader_Factory implements Factory<NoopLRCLoader> {
  @Override
  public NoopLRCLoader get() {
    return newInstance();
  }

  public static NoopLRCLoader_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoopLRCLoader newInstance() {
    return new NoopLRCLoader();
  }

  private static final class InstanceHolder {
    private static final NoopLRCLoader_Factory INSTANCE = new NoopLRCLoader_Factory();
  }
}
