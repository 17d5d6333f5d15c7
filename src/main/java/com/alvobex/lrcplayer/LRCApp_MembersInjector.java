/*
 * Fills LRCApp's injected fields: the instance holds two providers, and injectMembers takes one
 * value from each and stores it through the static setters.
 */
package com.alvobex.lrcplayer;

import com.alvobex.lrcplayer.utils.AudioSessionManager;
import com.alvobex.lrcplayer.utils.LoggerInstaller;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LRCApp_MembersInjector implements MembersInjector<LRCApp> {
  private final Provider<LoggerInstaller> loggerInstallerProvider;

  private final Provider<AudioSessionManager> audioSessionManagerProvider;

  public LRCApp_MembersInjector(Provider<LoggerInstaller> loggerInstallerProvider,
      Provider<AudioSessionManager> audioSessionManagerProvider) {
    this.loggerInstallerProvider = loggerInstallerProvider;
    this.audioSessionManagerProvider = audioSessionManagerProvider;
  }

  public static MembersInjector<LRCApp> create(
      Provider<LoggerInstaller> loggerInstallerProvider,
      Provider<AudioSessionManager> audioSessionManagerProvider) {
    return new LRCApp_MembersInjector(loggerInstallerProvider, audioSessionManagerProvider);
  }

  @Override
  public void injectMembers(LRCApp instance) {
    // Calls get on both providers every time it runs; whether that yields a new or shared object
    // depends on each binding's scope, not on this class. LoggerInstaller is assigned before
    // AudioSessionManager.
    injectLoggerInstaller(instance, loggerInstallerProvider.get());
    injectAudioSessionManager(instance, audioSessionManagerProvider.get());
  }

  /**
   * Writes the field directly from another class, so loggerInstaller in LRCApp cannot be private.
   */
  public static void injectLoggerInstaller(LRCApp instance, LoggerInstaller loggerInstaller) {
    instance.loggerInstaller = loggerInstaller;
  }

  public static void injectAudioSessionManager(LRCApp instance,
      AudioSessionManager audioSessionManager) {
    instance.audioSessionManager = audioSessionManager;
  }
}
