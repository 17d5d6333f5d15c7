package com.alvobex.lrcplayer.player

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Cache for remote songs; nothing in the app uses it yet.
 */
class RemoteCacheManager @Inject constructor(
    @ApplicationContext private val context: Context,
)
