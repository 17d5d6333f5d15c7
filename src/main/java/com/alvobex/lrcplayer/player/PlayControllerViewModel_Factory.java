/*
 * Builds PlayControllerViewModel from a single PlayContext provider, which is stored at
 * construction and queried only when get() runs.
 */
package com.alvobex.lrcplayer.player;

import com.alvobex.lrcplayer.context.PlayContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayControllerViewModel_Factory implements Factory<PlayControllerViewModel> {
  private final Provider<PlayContext> playContextProvider;

  public PlayControllerViewModel_Factory(Provider<PlayContext> playContextProvider) {
    this.playContextProvider = playContextProvider;
  }

  @Override
  public PlayControllerViewModel get() {
    // Each call gets a PlayContext from the provider and constructs a new view model around it.
    return newInstance(playContextProvider.get());
  }

  public static PlayControllerViewModel_Factory create(
      Provider<PlayContext> playContextProvider) {
    return new PlayControllerViewModel_Factory(playContextProvider);
  }

  public static PlayControllerViewModel newInstance(PlayContext playContext) {
    return new PlayControllerViewModel(playContext);
  }
}
