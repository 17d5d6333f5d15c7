/*
 * Injects LyricSyncService's fields before the rest of its onCreate runs. The service component
 * manager is built lazily with double-checked locking, and a flag limits injection to the first
 * call.
 */
package com.alvobex.lrcplayer.lyricweb.server;

import androidx.annotation.CallSuper;
import android.app.Service;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link LyricSyncService}, as Hilt's processor writes it: injects the service's fields before
 * its own onCreate runs.
 */
public abstract class Hilt_LyricSyncService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that threads which skip the lock see a fully built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_LyricSyncService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection precedes super.onCreate, so onStartCommand never meets an unset lateinit field.
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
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
    // A repeated call does nothing and keeps the objects from the first injection.
    if (!injected) {
      injected = true;
      ((LyricSyncService_GeneratedInjector) this.generatedComponent()).injectLyricSyncService(UnsafeCasts.<LyricSyncService>unsafeCast(this));
    }
  }
}
