/*
 * Exposes LoggerModule's provideLogFileWriter as a Dagger factory: get() fetches a Context, calls
 * the method on the module's shared instance and returns the LogFileWriter it gives back.
 */
package com.alvobex.lrcplayer.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoggerModule_ProvideLogFileWriterFactory implements Factory<LogFileWriter> {
  private final Provider<Context> contextProvider;

  public LoggerModule_ProvideLogFileWriterFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LogFileWriter get() {
    return provideLogFileWriter(contextProvider.get());
  }

  public static LoggerModule_ProvideLogFileWriterFactory create(
      Provider<Context> contextProvider) {
    return new LoggerModule_ProvideLogFileWriterFactory(contextProvider);
  }

  public static LogFileWriter provideLogFileWriter(Context context) {
    // checkNotNullFromProvides makes a null return from the module fail here with an exception,
    // instead of passing null into the code that receives it.
    return Preconditions.checkNotNullFromProvides(LoggerModule.INSTANCE.provideLogFileWriter(context));
  }
}
