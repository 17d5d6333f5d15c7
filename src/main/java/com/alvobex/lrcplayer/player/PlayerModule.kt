/*
 * Hilt module that binds each player interface to one app-wide instance: ExoAudioPlayer for
 * AudioPlayer and NoopPitchProcessor for PitchProcessor.
 */
package com.alvobex.lrcplayer.player

import com.alvobex.lrcplayer.context.AudioPlayer
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class PlayerModule {
    /**
     * PlayContext's AudioPlayer is the one ExoAudioPlayer that PlaybackService is injected with.
     */
    @Binds
    @Singleton
    abstract fun bindAudioPlayer(impl: ExoAudioPlayer): AudioPlayer

    /**
     * ExoAudioPlayer's pitchProcessor is this one scoped instance.
     */
    @Binds
    @Singleton
    abstract fun bindPitchProcessor(impl: NoopPitchProcessor): PitchProcessor
}
