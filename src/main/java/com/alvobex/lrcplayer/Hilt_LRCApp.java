/*
 * Gives the app its singleton Dagger component and injects the application's own fields. The
 * manager asks the supplier for the component only when first needed. onCreate injects before
 * calling up, so subclass code after super.onCreate already sees its fields.
 */
package com.alvobex.lrcplayer;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link LRCApp}, as Hilt's processor writes it: builds the singleton component
 * and injects the application once, before its own onCreate runs.
 */
public abstract class Hilt_LRCApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set on the first injection so that later calls to hiltInternalInject do nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The context module carries this application as the context for app-wide bindings.
      return DaggerLRCApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_LRCApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection must come first; after super.onCreate the app expects every injected field to be
    // set.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((LRCApp_GeneratedInjector) generatedComponent()).injectLRCApp(UnsafeCasts.<LRCApp>unsafeCast(this));
    }
  }
}
