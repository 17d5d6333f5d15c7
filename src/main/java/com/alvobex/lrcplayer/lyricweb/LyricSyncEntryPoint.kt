/*
 * Hilt entry point that lets code outside constructor injection get the singleton LyricSyncServer,
 * HTTPServer and ConfigManager from SingletonComponent.
 */
package com.alvobex.lrcplayer.lyricweb

import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.filemanager.HTTPServer
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface LyricSyncEntryPoint {
    fun lyricSyncServer(): LyricSyncServer
    fun httpServer(): HTTPServer
    fun configManager(): ConfigManager
}
