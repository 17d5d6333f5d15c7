/*
 * Builds ExoAudioPlayer objects for Dagger. Each get() call takes an application Context and a
 * PitchProcessor from the stored providers and passes both to the ExoAudioPlayer constructor
 * through newInstance.
 */
package com.alvobex.lrcplayer.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExoAudioPlayer_Factory implements Factory<ExoAudioPlayer> {
  private final Provider<Context> appContextProvider;

  private final Provider<PitchProcessor> pitchProcessorProvider;

  public ExoAudioPlayer_Factory(Provider<Context> appContextProvider,
      Provider<PitchProcessor> pitchProcessorProvider) {
    this.appContextProvider = appContextProvider;
    this.pitchProcessorProvider = pitchProcessorProvider;
  }

  @Override
  public ExoAudioPlayer get() {
    // The context is fetched before the pitch processor, matching the constructor's argument
    // order. Each call queries both providers again and constructs a new player.
    return newInstance(appContextProvider.get(), pitchProcessorProvider.get());
  }

  public static ExoAudioPlayer_Factory create(Provider<Context> appContextProvider,
      Provider<PitchProcessor> pitchProcessorProvider) {
    return new ExoAudioPlayer_Factory(appContextProvider, pitchProcessorProvider);
  }

  public static ExoAudioPlayer newInstance(Context appContext, PitchProcessor pitchProcessor) {
    return new ExoAudioPlayer(appContext, pitchProcessor);
  }
}
