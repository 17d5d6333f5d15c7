/*
 * Dagger factory that makes a new NowPlayingManager on every get(); it needs no inputs, so one
 * shared factory object serves every caller.
 */
package com.alvobex.lrcplayer.utils;

import dagger.internal.Factory;

public final class NowPlayingManager_Factory implements Factory<NowPlayingManager> {
  @Override
  public NowPlayingManager get() {
    return newInstance();
  }

  public static NowPlayingManager_Factory create() {
    // Returns the holder's shared instance rather than allocating a new factory on each call.
    return InstanceHolder.INSTANCE;
  }

  public static NowPlayingManager newInstance() {
    return new NowPlayingManager();
  }

  private static final class InstanceHolder {
    private static final NowPlayingManager_Factory INSTANCE = new NowPlayingManager_Factory();
  }
}
