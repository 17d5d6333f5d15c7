/*
 * Builds LogViewModel from the Application supplied by its provider, resolving that provider only
 * when get() is called.
 */
package com.alvobex.lrcplayer.setting;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogViewModel_Factory implements Factory<LogViewModel> {
  private final Provider<Application> applicationProvider;

  public LogViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LogViewModel get() {
    // Each call yields a new LogViewModel, with the Application passed straight to the
    // constructor.
    return newInstance(applicationProvider.get());
  }

  public static LogViewModel_Factory create(Provider<Application> applicationProvider) {
    return new LogViewModel_Factory(applicationProvider);
  }

  public static LogViewModel newInstance(Application application) {
    return new LogViewModel(application);
  }
}
