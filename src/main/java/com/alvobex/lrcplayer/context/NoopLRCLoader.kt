/*
 * Injectable singleton LRCLoader whose parseLRC returns null for every Uri without reading it.
 */
package com.alvobex.lrcplayer.context

import android.net.Uri
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NoopLRCLoader
    @Inject
    constructor() : LRCLoader {
        override fun parseLRC(uri: Uri): LRCParseResult? = null
    }
