/*
 * Hilt module that binds the PlaylistProvider interface to PlaylistManager in the singleton
 * component, so every injection shares one instance.
 */
package com.alvobex.lrcplayer.playlist

import com.alvobex.lrcplayer.context.PlaylistProvider
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class PlaylistModule {
    @Binds
    @Singleton
    abstract fun bindPlaylistProvider(impl: PlaylistManager): PlaylistProvider
}
