package com.alvobex.lrcplayer.lyricweb

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface LyricSyncEntryPoint {
    fun lyricSyncServer(): LyricSyncServer
}
