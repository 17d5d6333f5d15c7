/*
 * Declares lyric parsing from a Uri; a null result is allowed.
 */
package com.alvobex.lrcplayer.context

import android.net.Uri

interface LRCLoader {
    fun parseLRC(uri: Uri): LRCParseResult?
}
