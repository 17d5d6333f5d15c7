/*
 * Fills the audioPlayer field of a PlaybackService that already exists. injectMembers takes an
 * ExoAudioPlayer from the provider and assigns it through injectAudioPlayer.
 */
package com.alvobex.lrcplayer.player;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  private final Provider<ExoAudioPlayer> audioPlayerProvider;

  public PlaybackService_MembersInjector(Provider<ExoAudioPlayer> audioPlayerProvider) {
    this.audioPlayerProvider = audioPlayerProvider;
  }

  public static MembersInjector<PlaybackService> create(
      Provider<ExoAudioPlayer> audioPlayerProvider) {
    return new PlaybackService_MembersInjector(audioPlayerProvider);
  }

  @Override
  public void injectMembers(PlaybackService instance) {
    injectAudioPlayer(instance, audioPlayerProvider.get());
  }

  public static void injectAudioPlayer(PlaybackService instance, ExoAudioPlayer audioPlayer) {
    // This is a direct field write, so audioPlayer must be visible within this package. The field
    // stays unset until injection runs.
    instance.audioPlayer = audioPlayer;
  }
}
