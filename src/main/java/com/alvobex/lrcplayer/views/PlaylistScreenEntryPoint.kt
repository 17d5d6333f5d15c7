/*
 * Exposes the singleton-scoped play context, HTTP server and playlist manager through a Hilt entry
 * point, so code without constructor injection can fetch them.
 */
package com.alvobex.lrcplayer.views

import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.filemanager.HTTPServer
import com.alvobex.lrcplayer.playlist.PlaylistManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PlaylistScreenEntryPoint {
    fun playContext(): PlayContext
    fun httpServer(): HTTPServer
    fun playlistManager(): PlaylistManager
}
