/*
 * Injects PlaybackService's fields before its onCreate body runs, so audioPlayer is set when the
 * media session is built over its player. The component manager is built lazily with
 * double-checked locking, and a flag limits injection to a single call.
 */
package com.alvobex.lrcplayer.player;

import androidx.annotation.CallSuper;
import androidx.media3.session.MediaSessionService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link PlaybackService}, as Hilt's processor writes it: injects the service's fields before
 * its own onCreate runs.
 */
public abstract class Hilt_PlaybackService extends MediaSessionService implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that threads which skip the lock see the finished manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_PlaybackService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before MediaSessionService's onCreate, so code after super.onCreate can use
    // audioPlayer.
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The lock is taken only until the manager exists.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((PlaybackService_GeneratedInjector) this.generatedComponent()).injectPlaybackService(UnsafeCasts.<PlaybackService>unsafeCast(this));
    }
  }
}
