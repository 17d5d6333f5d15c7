/*
 * Builds an AudioSessionManager for Dagger by taking a Context from the injected provider and
 * passing it to the constructor.
 */
package com.alvobex.lrcplayer.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioSessionManager_Factory implements Factory<AudioSessionManager> {
  private final Provider<Context> contextProvider;

  public AudioSessionManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioSessionManager get() {
    // A new Context lookup happens on each get(), so whether the same Context is reused depends on
    // how the provider is bound.
    return newInstance(contextProvider.get());
  }

  public static AudioSessionManager_Factory create(Provider<Context> contextProvider) {
    return new AudioSessionManager_Factory(contextProvider);
  }

  public static AudioSessionManager newInstance(Context context) {
    return new AudioSessionManager(context);
  }
}
