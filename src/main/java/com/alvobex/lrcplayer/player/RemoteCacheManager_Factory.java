/*
 * Constructs RemoteCacheManager from a Context provider. The provider is stored by the constructor
 * or by create() and is read only inside get().
 */
package com.alvobex.lrcplayer.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteCacheManager_Factory implements Factory<RemoteCacheManager> {
  private final Provider<Context> contextProvider;

  public RemoteCacheManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteCacheManager get() {
    // Builds a new manager on every call, using whatever Context the provider returns at that
    // moment.
    return newInstance(contextProvider.get());
  }

  public static RemoteCacheManager_Factory create(Provider<Context> contextProvider) {
    return new RemoteCacheManager_Factory(contextProvider);
  }

  public static RemoteCacheManager newInstance(Context context) {
    return new RemoteCacheManager(context);
  }
}
