/*
 * Reads HTML pages bundled in the app's assets and keeps each one in memory after its first
 * successful read. It is a Hilt singleton holding the application context, so the cache lasts as
 * long as the process. A missing or unreadable asset never throws; the getter returns a generated
 * placeholder page instead. Nothing is cached in that case, so the next read tries the asset
 * again.
 */
package com.alvobex.lrcplayer.filemanager

import android.content.Context
import com.alvobex.lrcplayer.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.InputStreamReader
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HTMLAssets @Inject constructor(
    @ApplicationContext private val context: Context
) {

    @Volatile
    private var uploadHTMLCache: String? = null

    @Volatile
    private var lyricSyncHTMLCache: String? = null

    /**
     * `assets/upload.html` 全文. 读取成功后缓存在内存中, 后续直接返回内存字符串.
     */
    val uploadHTML: String
        get() = uploadHTMLCache ?: loadAsset(UPLOAD_HTML_FILE) { uploadHTMLCache = it }

    /**
     * `assets/lyrics-sync.html` 全文. 找不到时返回内置的占位 HTML 而不是抛异常.
     */
    val lyricSyncHTML: String
        get() = lyricSyncHTMLCache ?: loadAssetOrFallbackLyricSync()

    /**
     * onLoaded runs only after readText succeeds, so the placeholder returned from the catch is
     * never cached.
     */
    private fun loadAsset(name: String, onLoaded: (String) -> Unit): String {
        return try {
            context.assets.open(name).bufferedReader().use { it.readText() }.also(onLoaded)
        } catch (t: Throwable) {
            // 资产缺失以 ERROR 级别记录.
            Logger.e(TAG, "Failed to load $name: ${t.message}")
            // 不抛异常 — 返回一段简单的占位 HTML.
            "<html><body><h1>$name missing</h1><p>${t.message ?: "unknown"}</p></body></html>"
        }
    }

    /**
     * Works like loadAsset but logs at warning level and returns a lyrics-specific placeholder; a
     * failure is likewise not cached.
     */
    private fun loadAssetOrFallbackLyricSync(): String {
        return try {
            context.assets.open(LYRICS_SYNC_HTML_FILE).bufferedReader().use { it.readText() }
                .also { lyricSyncHTMLCache = it }
        } catch (t: Throwable) {
            Logger.w(TAG, "Failed to load $LYRICS_SYNC_HTML_FILE: ${t.message}")
            // 占位 HTML.
            "<html><body><h1>lyrics-sync.html missing</h1>" +
                "<p>该页面由 T5 移植；T6 已就绪后会通过 /lyrics 自动服务。</p>" +
                "<p>${t.message ?: "unknown"}</p></body></html>"
        }
    }

    /**
     * The file names are relative to the assets root used by AssetManager.open.
     */
    companion object {
        private const val TAG = "HTMLAssets"
        const val UPLOAD_HTML_FILE = "upload.html"
        const val LYRICS_SYNC_HTML_FILE = "lyrics-sync.html"
    }
}
