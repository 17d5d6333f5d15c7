/*
 * Dagger module that binds LRCLoaderImpl as the single LRCLoader instance within its
 * singleton-scoped component.
 */
package com.alvobex.lrcplayer.lyric

import com.alvobex.lrcplayer.context.LRCLoader
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class LyricModule {
    @Binds
    @Singleton
    abstract fun bindLRCLoader(impl: LRCLoaderImpl): LRCLoader
}
