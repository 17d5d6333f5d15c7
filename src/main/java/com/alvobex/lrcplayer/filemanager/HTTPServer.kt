/*
 * Runs an embedded HTTP server that serves two HTML pages and a JSON status endpoint, and accepts
 * file uploads as multipart form data or as JSON carrying base64 content. serve routes each
 * request by method and path, refuses POSTs whose Origin host differs from Host, and adds CORS
 * headers to routed responses. Both upload paths clean the filename and pass the bytes to
 * saveUploadedFile, which stores .json files as playlists and everything else as music, then
 * starts a background rescan and publishes a change message. The custom AsyncRunner swaps in a
 * fresh thread pool on shutdown, so stopServer followed by startServer works.
 */
package com.alvobex.lrcplayer.filemanager

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Base64
import com.alvobex.lrcplayer.playlist.PlaylistManager
import com.alvobex.lrcplayer.utils.Logger
import com.alvobex.lrcplayer.utils.MessageBus
import com.alvobex.lrcplayer.utils.MessageType
import com.alvobex.lrcplayer.utils.StoragePaths
import dagger.hilt.android.qualifiers.ApplicationContext
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hilt injects one shared instance, so isRunning and the thread pool are shared by every caller of
 * startServer and stopServer.
 */
@Singleton
class HTTPServer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val htmlAssets: HTMLAssets,
    private val playlistManager: PlaylistManager
) : NanoHTTPD(DEFAULT_PORT) {

    companion object {
        const val DEFAULT_PORT = 18080
        /**
         * This limits each single socket read, not the whole request; readBodyWithLongDeadline
         * treats its expiry as "keep waiting" and applies its own total deadline.
         */
        const val SOCKET_READ_TIMEOUT_MS = 60000  // 60s
    }

    private val tag = "HTTPServer"
    /**
     * SupervisorJob keeps one failed rescan coroutine from cancelling the scope, so later uploads
     * can still launch work; the IO dispatcher keeps disk scans off the connection threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Only startServer and stopServer change this; outside code sees the read-only StateFlow
     * below.
     */
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    // 每个连接用 cached thread pool 处理
    init {
        // Replaces NanoHTTPD's default runner, so each client connection runs on a thread from a
        // cached pool that grows with concurrent uploads and reuses idle threads.
        asyncRunner = object : AsyncRunner {
            // Daemon threads do not keep the process alive on their own.
            private fun newExecutor(): ExecutorService = Executors.newCachedThreadPool { r ->
                Thread(r, "HTTPServer-IO").apply { isDaemon = true }
            }
            // Declared var because closeAll replaces it; a pool that has been shut down rejects
            // every new task.
            private var ioExecutor: ExecutorService = newExecutor()
            override fun exec(code: ClientHandler) {
                ioExecutor.execute(code)
            }
            override fun closeAll() {
                // shutdownNow interrupts handlers that are still running, such as an unfinished
                // upload read.
                ioExecutor.shutdownNow()
                // stop() 后可再次 start()：换一个新线程池
                ioExecutor = newExecutor()
            }
            // No per-connection state is tracked, so nothing needs releasing when a handler
            // finishes.
            override fun closed(handler: ClientHandler) {
                // no-op
            }
        }
    }

    /**
     * Returns true when already running or when start succeeds, and false on any throwable, for
     * example when the port is already bound.
     */
    fun startServer(): Boolean {
        if (_isRunning.value) return true
        return try {
            // socketReadTimeout: 单个 socket read 的等待上限，期间若无数据 → SocketTimeoutException
            // 我们在 handleBase64Upload 里自己读 body，并把 timeout 当做"继续等待"，配合
            // 总 deadline 取消。
            start(SOCKET_READ_TIMEOUT_MS, false)
            // Set only after start returns, so a failed start leaves the flag false and a later
            // call tries again.
            _isRunning.value = true
            Logger.i(tag, "HTTP server started on port $DEFAULT_PORT " +
                    "(socket read timeout=${SOCKET_READ_TIMEOUT_MS}ms)")
            true
        } catch (e: Throwable) {
            Logger.e(tag, "Failed to start HTTP server: ${e.message} | ${e.javaClass.simpleName}")
            _isRunning.value = false
            false
        }
    }

    /**
     * Does nothing unless running; the flag is cleared even if stop throws, so startServer can
     * still be retried.
     */
    fun stopServer() {
        if (!_isRunning.value) return
        try {
            stop()
        } catch (e: Throwable) {
            Logger.w(tag, "stop() threw: ${e.message}")
        }
        _isRunning.value = false
        Logger.i(tag, "HTTP server stopped")
    }

    fun getServerURL(): String? {
        val ip = getLocalIPAddress() ?: return null
        return "http://$ip:$DEFAULT_PORT"
    }

    /**
     * Called on a pool thread for each request; any throwable from routing becomes a 500 response
     * that carries the exception message but no CORS headers.
     */
    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        val method = session.method
        Logger.d(tag, "$method $uri")

        return try {
            // 上传只接受本服务页面（同源）发起的请求：别的网站的页面带来的 Origin 与 Host 不符
            val origin = session.headers["origin"]
            if (method == Method.POST && origin != null && origin.substringAfter("://") != session.headers["host"]) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain; charset=utf-8", "cross-origin upload refused")
            }
            // Branches are tested in order and the first match wins; OPTIONS on any path reaches
            // the preflight branch.
            val resp: Response = when {
                // ① 页面
                method == Method.GET && (uri == "/" || uri == "/index.html") -> {
                    newFixedLengthResponse(
                        Response.Status.OK,
                        "text/html; charset=utf-8",
                        htmlAssets.uploadHTML
                    )
                }
                method == Method.GET && (uri == "/lyrics" || uri == "/lyrics.html") -> {
                    newFixedLengthResponse(
                        Response.Status.OK,
                        "text/html; charset=utf-8",
                        htmlAssets.lyricSyncHTML
                    )
                }
                method == Method.GET && uri == "/favicon.ico" -> {
                    // An empty 204 answers the browser's automatic icon request instead of falling
                    // through to 404.
                    newFixedLengthResponse(Response.Status.NO_CONTENT, "image/x-icon", "")
                }
                method == Method.GET && uri == "/status" -> {
                    val json = JSONObject().apply {
                        put("running", _isRunning.value)
                        put("port", DEFAULT_PORT)
                        // Empty string rather than null when no usable address is found, so the
                        // key is always present.
                        put("ip", getLocalIPAddress() ?: "")
                    }.toString()
                    newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json)
                }

                // ② multipart 上传
                method == Method.POST && uri == "/upload" -> {
                    handleMultipartUpload(session)
                }

                // ③ base64 上传
                method == Method.POST && uri == "/upload-base64" -> {
                    handleBase64Upload(session)
                }

                // ④ OPTIONS（CORS）
                method == Method.OPTIONS -> {
                    // Preflight replies need no body; the headers are what the browser checks.
                    newFixedLengthResponse(Response.Status.OK, "text/plain", "").let { applyCorsHeaders(it) }
                }

                else -> {
                    newFixedLengthResponse(
                        Response.Status.NOT_FOUND,
                        "text/plain; charset=utf-8",
                        "Not Found: $uri"
                    )
                }
            }
            // Every routed response, including 404s and handler errors, gets CORS headers here;
            // the early 403 and the catch-all 500 do not.
            applyCorsHeaders(resp)
        } catch (e: Throwable) {
            Logger.e(tag, "serve $uri failed: ${e.message} | ${e.javaClass.simpleName}")
            newFixedLengthResponse(
                Response.Status.INTERNAL_ERROR,
                "text/plain; charset=utf-8",
                "Internal error: ${e.message}"
            )
        }
    }

    // ==================== multipart 上传 ====================

    private fun handleMultipartUpload(session: IHTTPSession): Response {
        // Any failure, including parse errors and write errors, ends in a 500 rather than a 400.
        return try {
            val files = HashMap<String, String>()
            // NanoHTTPD 按请求 Content-Type 的 charset 解码分段头（未指定时为 US-ASCII）：文件名按 UTF-8 读
            session.headers["content-type"]?.takeUnless { it.contains("charset", true) }
                ?.let { session.headers["content-type"] = "$it; charset=UTF-8" }
            // parseBody saves the uploaded part to a temp file and puts its path into files under
            // the field name "file"; it must run after the charset header is adjusted, because
            // part headers are decoded here.
            session.parseBody(files)
            // files["file"] 是临时文件路径；原文件名在 parameters["file"]
            val filename = session.parameters["file"]?.firstOrNull()?.let { sanitizeFilename(it) }?.ifEmpty { null }
                ?: files["file"]?.let { File(it).name }
                ?: return errorResp(400, "no file uploaded")
            // Reads the whole temp file into memory; if files has no "file" entry, !! throws and
            // the catch below returns 500.
            val content = File(files["file"]!!).readBytes()
            saveUploadedFile(filename, content)
        } catch (e: Throwable) {
            Logger.e(tag, "multipart upload failed: ${e.message} | ${e.javaClass.simpleName}")
            errorResp(500, "upload failed: ${e.message}")
        }
    }

    // ==================== base64 上传 ====================

    /**
     * POST /upload-base64
     * Body (JSON): { "filename": "xxx.mp3", "content": "<base64>" }
     */
    private fun handleBase64Upload(session: IHTTPSession): Response {
        // The outer catch turns anything unexpected into 500; the inner tries map read, JSON and
        // base64 failures to 400.
        try {
            // Content-Length 校验
            val contentLength = session.headers["content-length"]?.toLongOrNull() ?: 0L
            if (contentLength <= 0L) {
                Logger.w(tag, "upload-base64: missing content-length")
                return errorResp(400, "missing content-length")
            }
            // The 50 MB cap is checked before any body byte is read; readBodyWithLongDeadline
            // enforces the same limit on what actually arrives.
            if (contentLength > 50_000_000L) {
                return errorResp(413, "body too large (${contentLength}B > 50MB)")
            }

            // 读完整 body（带 SocketTimeoutException 循环续读 + 总 deadline）
            val body: ByteArray = try {
                // 直接从 inputStream 读到 ByteArray
                val contentLength = session.headers["content-length"]?.toLongOrNull() ?: 0L
                // Reads exactly Content-Length bytes within 120 s total; a client that pauses for
                // longer than the 60 s socket timeout still succeeds, because each timeout is
                // retried.
                readBodyWithLongDeadline(
                    inputStream = session.inputStream,
                    deadlineMs = 120_000L,
                    maxBytes = 50_000_000L,
                    expectedBytes = contentLength
                )
            } catch (e: Throwable) {
                Logger.e(tag, "read request body failed: ${e.message}")
                return errorResp(400, "read body failed: ${e.message}")
            }

            if (body.isEmpty()) {
                Logger.w(tag, "upload-base64: empty body")
                return errorResp(400, "empty body")
            }

            Logger.d(tag, "upload-base64: ${body.size} bytes, content-type=${session.headers["content-type"]}")

            // 解析 JSON
            val bodyStr = body.toString(Charsets.UTF_8)
            val json = try {
                JSONObject(bodyStr)
            } catch (e: Throwable) {
                Logger.w(tag, "JSON parse failed: ${e.message}; body[:200]=${bodyStr.take(200)}")
                return errorResp(400, "json parse failed: ${e.message}")
            }

            // optString returns the default "" for an absent key, so a missing name and an empty
            // name both get 400.
            val rawFilename = json.optString("filename", "")
            if (rawFilename.isEmpty()) {
                return errorResp(400, "missing filename")
            }

            val contentB64 = json.optString("content", "")
            if (contentB64.isEmpty()) {
                return errorResp(400, "missing content")
            }

            // Base64 解码
            val bytes = try {
                // DEFAULT mode tolerates line breaks in the payload; malformed input throws and
                // maps to 400.
                Base64.decode(contentB64, Base64.DEFAULT)
            } catch (e: Throwable) {
                Logger.w(tag, "base64 decode failed: ${e.message}")
                return errorResp(400, "base64 decode failed: ${e.message}")
            }

            // 文件名清洗：去除路径组件 + 控制字符
            val safeFilename = sanitizeFilename(rawFilename)
            // Example: a raw name that ends in "/" or has only control characters cleans to "".
            if (safeFilename.isEmpty()) {
                return errorResp(400, "filename sanitized to empty (raw='$rawFilename')")
            }

            Logger.d(tag, "upload: filename='$safeFilename' (raw='$rawFilename', ${bytes.size}B)")

            // saveUploadedFile builds the final response itself, including the 500 for a failed
            // write.
            return saveUploadedFile(safeFilename, bytes)
        } catch (e: Throwable) {
            // 任何异常都记录日志并返回 500
            Logger.e(tag, "base64 upload failed: ${e.javaClass.simpleName}: ${e.message}")
            return errorResp(500, "upload failed: ${e.javaClass.simpleName}: ${e.message ?: "no message"}")
        }
    }

    /** URL-解码、去除路径前缀、反斜杠替换为下划线、去除控制字符，最长 200 字符 */
    private fun sanitizeFilename(raw: String): String {
        // Decoding first turns encoded separators into real ones so the next step strips them:
        // "..%2F..%2Fa.lrc" becomes "../../a.lrc", then "a.lrc". An invalid escape such as "%zz"
        // throws, and the raw string is kept.
        var name = try {
            URLDecoder.decode(raw, "UTF-8")
        } catch (_: Throwable) { raw }
        // 只保留文件名
        name = name.substringAfterLast('/')
        // 反斜杠替换，去除控制字符（< 0x20 与 0x7F）
        name = name.replace('\\', '_').filter { it in ' '..'~' || it > '\u007f' }
        // The 200 limit counts UTF-16 chars, not bytes.
        return name.take(200)
    }

    /** 循环读，单次 SocketTimeout 不放弃，直到总 deadline */
    private fun readBodyWithLongDeadline(
        inputStream: InputStream,
        deadlineMs: Long,
        maxBytes: Long,
        expectedBytes: Long = 0L
    ): ByteArray {
        // nanoTime is monotonic, so wall-clock changes do not affect the deadline.
        val start = System.nanoTime()
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        var total = 0L
        while (true) {
            val elapsedMs = (System.nanoTime() - start) / 1_000_000
            // The deadline is checked only between reads, so a read that is blocked can push the
            // real limit past deadlineMs by up to one socket timeout, which is 60 s here.
            if (elapsedMs > deadlineMs) {
                // Close errors are swallowed so the IOException below is what the caller sees.
                runCatching { inputStream.close() }
                throw IOException("body read exceeded deadline (${elapsedMs}ms > ${deadlineMs}ms, ${total}B read)")
            }
            // Stopping at the expected length matters because a kept-alive connection sends no EOF
            // after the body; one more read would block until the deadline.
            if (expectedBytes > 0 && total >= expectedBytes) break
            val read = try {
                inputStream.read(buf)
            } catch (e: SocketTimeoutException) {
                // 本次读超时无数据，继续等 —— **不要 break**, 否则 body 会被截断
                continue
            }
            // With expectedBytes 0, EOF simply ends the body; with a positive value, ending short
            // is an error.
            if (read < 0) {
                // EOF —— 若未凑齐 expectedBytes 视为异常
                if (expectedBytes > 0 && total < expectedBytes) {
                    runCatching { inputStream.close() }
                    throw IOException("unexpected EOF after ${total}B (expected ${expectedBytes} B)")
                }
                break
            }
            // Checked before the chunk is written, so the buffer never grows past maxBytes.
            if (total + read > maxBytes) {
                runCatching { inputStream.close() }
                throw IOException("body exceeds maxBytes=$maxBytes (current ${total}B + chunk ${read})")
            }
            out.write(buf, 0, read)
            total += read
        }
        return out.toByteArray()
    }

    /** 实际写盘 */
    private fun saveUploadedFile(filename: String, bytes: ByteArray): Response {
        // The check ignores case, so "Mix.JSON" counts as a playlist; playlists go to
        // filesDir/playlists, which is created if missing, and everything else goes to the music
        // root.
        val isPlaylist = filename.lowercase().endsWith(".json")
        val targetDir = if (isPlaylist) {
            File(context.filesDir, "playlists").apply { mkdirs() }
        } else {
            StoragePaths.getAppMusicRoot(context)
        }
        // The filename has already had path parts removed; an existing file with the same name is
        // overwritten by writeBytes.
        val target = File(targetDir, filename)
        Logger.d(tag, "save target: ${target.absolutePath} (${bytes.size}B, parent exists=${target.parentFile?.exists()})")
        return try {
            target.writeBytes(bytes)
            Logger.i(tag, "Saved ${bytes.size}B to ${target.absolutePath}")
            if (isPlaylist) {
                // The reload runs in the background, so the message on the next line is published
                // before the reload finishes.
                scope.launch { playlistManager.reloadPlaylists() }
                MessageBus.publish(MessageType.playlistChanged)
            } else {
                // Other uploads trigger a full file rescan instead, but publish the same message
                // type.
                scope.launch { playlistManager.updateAllFiles() }
                MessageBus.publish(MessageType.playlistChanged)
            }
            newFixedLengthResponse(
                Response.Status.OK,
                "text/plain; charset=utf-8",
                if (isPlaylist) "歌单上传成功" else "文件上传成功"
            )
        } catch (e: Throwable) {
            Logger.e(tag, "Save failed: $filename → ${target.absolutePath} | ${e.javaClass.simpleName}: ${e.message}")
            errorResp(500, "save failed: ${e.javaClass.simpleName}: ${e.message ?: "no message"}")
        }
    }

    private fun errorResp(code: Int, body: String): Response {
        // Only 400, 413 and 404 have their own status; any other code, such as 500, maps to
        // INTERNAL_ERROR.
        val status = when (code) {
            400 -> Response.Status.BAD_REQUEST
            413 -> Response.Status.PAYLOAD_TOO_LARGE
            404 -> Response.Status.NOT_FOUND
            else -> Response.Status.INTERNAL_ERROR
        }
        return newFixedLengthResponse(status, "text/plain; charset=utf-8", body)
    }

    private fun applyCorsHeaders(response: Response): Response {
        // "*" lets scripts on any origin read responses; the Origin check on POSTs in serve is
        // separate from this.
        response.addHeader("Access-Control-Allow-Origin", "*")
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS")
        response.addHeader("Access-Control-Allow-Headers", "Content-Type")
        return response
    }

    // ==================== 工具 ====================

    fun getLocalIPAddress(): String? {
        return try {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .filter { !it.isLoopback && it.isUp }
                .flatMap { iface ->
                    Collections.list(iface.inetAddresses).map { iface.name to it }
                }
                .filter { (_, addr) -> addr.hostAddress?.let { it.indexOf(':') < 0 } ?: false }
                .sortedBy { (name, _) -> if (name == "wlan0") 0 else 1 }
                .map { (_, addr) -> addr.hostAddress }
                .firstOrNull()
        } catch (e: Throwable) {
            // Enumeration failures give null, which callers treat as "no address".
            Logger.w(tag, "getLocalIPAddress failed: ${e.message}")
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun getWifiIP(): String? {
        return try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
                as? WifiManager
            val ipInt = wm?.connectionInfo?.ipAddress ?: 0
            if (ipInt == 0) null
            else String.format(
                "%d.%d.%d.%d",
                ipInt and 0xff,
                (ipInt shr 8) and 0xff,
                (ipInt shr 16) and 0xff,
                (ipInt shr 24) and 0xff
            )
        } catch (_: Throwable) { null }
    }
}
