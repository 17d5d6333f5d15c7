/*
 * Lets Compose UI open the system document picker and copies the chosen documents into app
 * storage. The two remember* functions return launchers, and each launcher hands the picked URIs
 * to the caller's callback. Those URIs can then be passed to importToMusicDir or
 * importPlaylistJson, which do their work on Dispatchers.IO. Both import functions name each copy
 * after the provider's display name, cut down to its last path segment. They then use uniqueTarget
 * to pick a file name that doesn't exist yet in the destination directory.
 */
package com.alvobex.lrcplayer.filemanager

import android.content.Context
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.alvobex.lrcplayer.utils.Logger
import com.alvobex.lrcplayer.utils.StoragePaths
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thin wrapper around `ActivityResultContracts.OpenMultipleDocuments`. Returns
 * a `() -> Unit` launcher; the URIs come back through [onPicked].
 */
@Composable
fun rememberDocumentPicker(
    mimeTypes: Array<String> = arrayOf("*/*"),
    onPicked: (List<Uri>) -> Unit
): () -> Unit {
    // Remembered across recompositions; a cancelled picker delivers an empty list to onPicked.
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenMultipleDocuments(),
        onResult = onPicked
    )
    return {
        // launch throws, e.g. ActivityNotFoundException, when no activity handles the intent; the
        // failure is only logged, so the launcher call then does nothing.
        runCatching { launcher.launch(mimeTypes) }
            .onFailure { Logger.e("DocumentPicker", "launch OpenMultipleDocuments failed: ${it.message} | ${it.javaClass.simpleName}") }
    }
}

/**
 * Single-document picker for `.json` playlist files. 与 [rememberDocumentPicker] 不同, 这里只允许
 * 单选.
 */
@Composable
fun rememberPlaylistJsonPicker(
    onPicked: (Uri) -> Unit
): () -> Unit {
    // OpenDocument yields null on cancel; the let drops it, so onPicked only ever sees a real URI.
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri -> uri?.let(onPicked) }
    )
    return {
        runCatching {
            // 同时接受 json / text/plain / application/octet-stream 三类 MIME.
            launcher.launch(arrayOf("application/json", "text/plain", "application/octet-stream"))
        }.onFailure {
            Logger.e("DocumentPicker", "launch OpenDocument (json) failed: ${it.message} | ${it.javaClass.simpleName}")
        }
    }
}

/**
 * Copies every URI's bytes into [StoragePaths.getAppMusicRoot] and
 * returns the destination files. Uses the source's display name so the user
 * recognizes what they imported; collisions get a `-N` suffix.
 */
suspend fun importToMusicDir(context: Context, uris: List<Uri>): ImportResult =
    withContext(Dispatchers.IO) {
        // Empty input returns at once without touching storage.
        if (uris.isEmpty()) return@withContext ImportResult(emptyList(), emptyList())

        // If the music root can't be obtained, nothing is copied and every URI is reported as
        // failed with the same exception text.
        val dstDir = runCatching { StoragePaths.getAppMusicRoot(context) }
            .getOrElse { e ->
                Logger.e("DocumentPicker", "importToMusicDir: getAppMusicRoot failed: ${e.message}")
                return@withContext ImportResult(
                    emptyList(),
                    uris.map { it to "${e.javaClass.simpleName}: ${e.message ?: "no message"}" }
                )
            }

        val imported = mutableListOf<File>()
        val failed = mutableListOf<Pair<Uri, String>>()

        // Each URI is handled on its own: a failure is recorded in failed and the loop moves on,
        // so one bad document doesn't stop the batch.
        for (uri in uris) {
            runCatching {
                // The millisecond fallback name has no extension, so uniqueTarget appends a plain
                // -N suffix if it clashes.
                val displayName = queryDisplayName(context, uri)
                    ?: "imported-${System.currentTimeMillis()}"
                val target = uniqueTarget(dstDir, displayName)
                // use closes the input stream even when the copy throws; the null check turns a
                // provider that can't open the URI into a recorded failure.
                context.contentResolver.openInputStream(uri).use { ins ->
                    if (ins == null) throw IOException("openInputStream returned null")
                    target.outputStream().use { outs -> ins.copyTo(outs) }
                }
                imported.add(target)
                Logger.i("DocumentPicker", "Imported $uri -> ${target.absolutePath}")
            }.onFailure {
                Logger.e("DocumentPicker", "import $uri failed: ${it.message} | ${it.javaClass.simpleName}")
                // The reason string is "SimpleClassName: message", e.g. "FileNotFoundException: no
                // message" when the exception carries no message.
                failed.add(uri to "${it.javaClass.simpleName}: ${it.message ?: "no message"}")
            }
        }

        // imported keeps the input order of the URIs that were copied successfully.
        ImportResult(imported, failed)
    }

/**
 * 把单个 SAF Uri 指向的歌单 .json 文件拷贝到 `${filesDir}/playlists/`,
 * 返回目标 File. 名字冲突时用 `-N` 后缀 (和 [importToMusicDir] 一致).
 *
 * 失败返回 null.
 */
suspend fun importPlaylistJson(context: Context, uri: Uri): File? =
    withContext(Dispatchers.IO) {
        // Any exception inside, from the query, the directory setup or the copy, lands in
        // getOrElse and becomes null.
        runCatching {
            // The fallback keeps a .json extension, so a clash yields imported-<millis>-1.json.
            val displayName = queryDisplayName(context, uri)
                ?: "imported-${System.currentTimeMillis()}.json"
            val dstDir = File(context.filesDir, "playlists").apply { mkdirs() }
            // Existing playlists aren't overwritten: if a.json exists, the copy goes to a-1.json.
            val target = uniqueTarget(dstDir, displayName)
            // A null stream is a failure: null is returned, not a target that was never created.
            context.contentResolver.openInputStream(uri)?.use { ins ->
                target.outputStream().use { outs -> ins.copyTo(outs) }
            } ?: return@runCatching null
            Logger.i("DocumentPicker", "Imported playlist json $uri -> ${target.absolutePath}")
            target
        }.getOrElse { e ->
            Logger.e("DocumentPicker", "importPlaylistJson $uri failed: ${e.message} | ${e.javaClass.simpleName}")
            null
        }
    }

/**
 * Asks the provider for OpenableColumns.DISPLAY_NAME; a null or empty cursor, a null column or any
 * exception gives null, and callers then use their generated name.
 */
private fun queryDisplayName(context: Context, uri: Uri): String? = runCatching {
    val cursor = context.contentResolver.query(
        uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null
    ) ?: return@runCatching null
    cursor.use {
        // Only the first row is read; the name is cut to its last path segment, so "x/y.mp3"
        // becomes "y.mp3" and is placed directly in the target directory.
        if (it.moveToFirst()) it.getString(0)?.let(::lastPathSegmentOf) else null
    }
}.getOrNull()

private fun lastPathSegmentOf(name: String): String? {
    val segment = name.substringAfterLast('/')
    // Returns null for blank, ".", ".." or NUL-containing segments; e.g. "music/" leaves an empty
    // segment and yields null.
    return segment.takeIf { it.isNotBlank() && it != "." && it != ".." && '\u0000' !in it }
}

/**
 * Returns dir/name if it is free, otherwise the first free name with -1, -2, … inserted before the
 * extension.
 */
private fun uniqueTarget(dir: File, name: String): File {
    var target = File(dir, name)
    if (!target.exists()) return target
    // For "song.mp3", stem is "song" and ext is "mp3", so song-1.mp3 is tried, then song-2.mp3; a
    // name without a dot has an empty ext and becomes "name-1".
    val stem = name.substringBeforeLast('.', name)
    val ext = name.substringAfterLast('.', "")
    var i = 1
    while (target.exists()) {
        target = if (ext.isNotEmpty() && ext != name) File(dir, "$stem-$i.$ext")
        else File(dir, "$name-$i")
        i++
    }
    return target
}

@Composable
fun rememberDocumentPickerWithContext(
    onPicked: (List<Uri>) -> Unit
): () -> Unit {
    // The context is read but not used; this only delegates to rememberDocumentPicker.
    LocalContext.current
    return rememberDocumentPicker(onPicked = onPicked)
}

private const val TAG = "DocumentPicker"
