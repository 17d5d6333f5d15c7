/*
 * Supplies NoopAudioPlayer objects through Dagger's Factory interface. Each get() call constructs
 * a fresh player, because the player needs no dependencies.
 */
package com.alvobex.lrcplayer.context;

import dagger.internal.Factory;

public final class NoopAudioPlayer_Factory implements Factory<NoopAudioPlayer> {
  @Override
  public NoopAudioPlayer get() {
    return newInstance();
  }

  public static NoopAudioPlayer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoopAudioPlayer newInstance() {
    return new NoopAudioPlayer();
  }

  /**
   * The JVM initialises this holder lazily and only once, so every create() call shares one
   * factory.
   */
  private static final class InstanceHolder {
    private static final NoopAudioPlayer_Factory INSTANCE = new NoopAudioPlayer_Factory();
  }
}
