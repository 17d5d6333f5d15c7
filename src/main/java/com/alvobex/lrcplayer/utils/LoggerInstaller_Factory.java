/*
 * Creates a LoggerInstaller for Dagger, taking its LogFileWriter from the provider at the moment
 * get() runs and handing it to the constructor.
 */
package com.alvobex.lrcplayer.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoggerInstaller_Factory implements Factory<LoggerInstaller> {
  private final Provider<LogFileWriter> fileWriterProvider;

  public LoggerInstaller_Factory(Provider<LogFileWriter> fileWriterProvider) {
    this.fileWriterProvider = fileWriterProvider;
  }

  @Override
  public LoggerInstaller get() {
    return newInstance(fileWriterProvider.get());
  }

  public static LoggerInstaller_Factory create(Provider<LogFileWriter> fileWriterProvider) {
    return new LoggerInstaller_Factory(fileWriterProvider);
  }

  /**
   * This static method does not use the provider, so a caller that already has a LogFileWriter can
   * build the installer directly.
   */
  public static LoggerInstaller newInstance(LogFileWriter fileWriter) {
    return new LoggerInstaller(fileWriter);
  }
}
