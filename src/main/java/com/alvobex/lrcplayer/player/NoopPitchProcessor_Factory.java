/*
 * Creates NoopPitchProcessor objects, which take no dependencies. create() returns one shared
 * factory, while get() builds a new processor on every call.
 */
package com.alvobex.lrcplayer.player;

import dagger.internal.Factory;

public final class NoopPitchProcessor_Factory implements Factory<NoopPitchProcessor> {
  @Override
  public NoopPitchProcessor get() {
    return newInstance();
  }

  public static NoopPitchProcessor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoopPitchProcessor newInstance() {
    return new NoopPitchProcessor();
  }

  /**
   * The holder class delays building INSTANCE until create() is first called.
   */
  private static final class InstanceHolder {
    private static final NoopPitchProcessor_Factory INSTANCE = new NoopPitchProcessor_Factory();
  }
}
