/*
 * Runs a WebSocket server on a fixed port that pushes the player's state as JSON to connected
 * clients. start opens the listening socket and launches an accept loop that hands each connection
 * to handleClient for the HTTP upgrade handshake. It also starts observers on PlayContext and
 * MessageBus, whose changes go out through broadcast. broadcast encodes one LyricSyncMessage and
 * queues the same text on a copy of the shared connections list; a finished handshake adds to that
 * list and a client close removes from it. Each new client gets a full welcome message at once,
 * and stop undoes what start set up so that start can run again.
 */
package com.alvobex.lrcplayer.lyricweb

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.alvobex.lrcplayer.context.ConfigManager
import com.alvobex.lrcplayer.context.LRCParseResult
import com.alvobex.lrcplayer.context.PlayContext
import com.alvobex.lrcplayer.lyricweb.protocol.LyricSyncMessage
import com.alvobex.lrcplayer.lyricweb.protocol.LyricSyncMessageType
import com.alvobex.lrcplayer.lyricweb.protocol.LyricSyncPlayState
import com.alvobex.lrcplayer.lyricweb.protocol.SongMoodData
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.models.PlayStatus
import com.alvobex.lrcplayer.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Collections
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 歌词同步 WebSocket 服务端
 *
 * 让 WebSocket 客户端接入，使用自定义 JSON 协议。
 *
 * 监听端口：8082
 *   - HTTP Upgrade 握手后升级为 WebSocket
 *   - 根据播放状态变化主动推送事件，无需客户端二次请求
 *   - 客户端可发 REQUEST_SYNC 触发重发全量状态
 *
 * 设计要点：
 *   - 多客户端：维护 client 列表，新客户端连接即发全量
 *   - 5 句滚动窗口：每次歌词更新只广播「当前 index 起连续 5 行」
 *   - 网络读写在 IO Dispatcher 上执行
 */
@Singleton
class LyricSyncServer @Inject constructor(
    @ApplicationContext
    private val appContext: Context,
    private val playContext: PlayContext,
    private val configManager: ConfigManager
) {
    private val tag = "LyricSyncServer"
    /**
     * SupervisorJob keeps one failed child, such as a single client's coroutine, from cancelling
     * the accept loop and the observers; Dispatchers.IO suits the blocking socket calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Properties left at their defaults and null properties are left out of the output, so each
     * message type carries only the fields it sets; unknown keys are ignored when decoding.
     */
    private val json = Json {
        encodeDefaults = false
        explicitNulls = false
        ignoreUnknownKeys = true
    }

    companion object {
        const val PORT = 8082
        /**
         * Appended to the client's Sec-WebSocket-Key before hashing, as the WebSocket handshake
         * requires.
         */
        private const val WS_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
    }

    // 服务端状态
    private var serverSocket: ServerSocket? = null
    /**
     * Changed from the handshake coroutine and from the close callback, so iteration always goes
     * through a copy taken inside synchronized.
     */
    private val connections = Collections.synchronizedList(mutableListOf<WebSocketClient>())

    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    private val _connectedClients = MutableStateFlow(0)
    val connectedClients: StateFlow<Int> = _connectedClients.asStateFlow()

    /**
     * Handles kept so stop can cancel each background loop; stop sets them all back to null.
     */
    private var acceptJob: Job? = null
    private var observerJob: Job? = null
    private var timeUpdateJob: Job? = null
    private var lyricWatchJob: Job? = null

    // -------- 启动 / 停止 ----------------------------------------------------
    fun start(): Boolean {
        // Calling start while already running does nothing and reports success.
        if (_isRunning.value) return true
        return try {
            // Binds the fixed port on all interfaces; if the port is taken, the constructor throws
            // IOException and start returns false with the running flag still false.
            val ss = ServerSocket(PORT)
            serverSocket = ss
            _isRunning.value = true
            Logger.i(tag, "WebSocket server started on port $PORT")

            acceptJob = scope.launch {
                try {
                    while (isActive && !ss.isClosed) {
                        // Blocks until a client connects; each socket gets its own coroutine, so a
                        // slow handshake does not delay the next accept.
                        val sock = ss.accept()
                        scope.launch { handleClient(sock) }
                    }
                } catch (e: IOException) {
                    // stop closes the socket, which makes accept throw; the message is logged only
                    // while the coroutine is still active.
                    if (isActive) Logger.w(tag, "accept loop error: ${e.message}")
                }
            }

            // Observers start only after the socket is bound, so a failed bind leaves no
            // collectors running.
            startObservers()
            true
        } catch (e: IOException) {
            Logger.e(tag, "Failed to start WebSocket server: ${e.message}")
            _isRunning.value = false
            false
        }
    }

    fun stop() {
        // Returns early only when both the flag and the socket show the server as already stopped.
        if (!_isRunning.value && serverSocket == null) return
        try { serverSocket?.close() } catch (e: IOException) { Logger.w(tag, "close serverSocket: ${e.message}") }
        serverSocket = null
        // Closing works on a copy, so the lock is not held during each close and the loop never
        // walks a list that onClientClosed changes under the same lock.
        val snapshot = synchronized(connections) { connections.toList() }
        snapshot.forEach { it.close("server stopped") }
        synchronized(connections) {
            connections.clear()
        }
        // Cancelling observerJob also cancels the currentMusic and MessageBus collectors launched
        // as its children.
        acceptJob?.cancel()
        observerJob?.cancel()
        timeUpdateJob?.cancel()
        lyricWatchJob?.cancel()
        acceptJob = null
        observerJob = null
        timeUpdateJob = null
        lyricWatchJob = null
        _isRunning.value = false
        _connectedClients.value = 0
        Logger.i(tag, "WebSocket server stopped")
    }

    /**
     * Cancels the scope itself, after which coroutines launched in it no longer run, so call this
     * only when the server will not be started again.
     */
    fun shutdown() {
        stop()
        scope.cancel()
    }

    /**
     * Both return null when no usable IPv4 address is found; the handshake never reads the request
     * line, so a client may connect with or without the /ws path.
     */
    fun getServerURL(): String? = getLocalIpAddress()?.let { "ws://$it:$PORT" }
    fun getServerURLWithPath(): String? = getLocalIpAddress()?.let { "ws://$it:$PORT/ws" }

    // -------- 公共广播 API --------------------------------------------------
    fun sendFullSync(currentMusic: FileInfo?) {
        // Each public send method returns early while the server is stopped, so callers need not
        // check isRunning first.
        if (!_isRunning.value) return
        broadcast(buildFullSyncMessage(currentMusic))
        Logger.d(tag, "sendFullSync: song=${currentMusic?.name ?: "<none>"}")
    }

    fun sendLyricChange(currentSubtitleIndex: Int) {
        // A negative index means playback is before the first timed line and is ignored; a missing
        // LRC also sends nothing.
        if (!_isRunning.value || currentSubtitleIndex < 0) return
        val lrc = playContext.currentLRC.value ?: return
        val window = fiveLineWindow(lrc, currentSubtitleIndex)
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.LYRICS.raw,
                timestamp = nowSeconds(),
                currentIndex = null,
                // 只携带当前 index 起的 5 行窗口
                lyrics = window,
                lyricsReady = true,
                currentTime = playContext.currentTimeMs.value / 1000.0
            )
        )
    }

    /**
     * One status change produces three messages in order: the state itself, then volume, then
     * progress.
     */
    fun sendPlaybackState(playStatus: PlayStatus) {
        if (!_isRunning.value) return
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.PLAYBACK_STATE.raw,
                timestamp = nowSeconds(),
                playState = playStateOf(playStatus).raw,
                currentTime = playContext.currentTimeMs.value / 1000.0
            )
        )
        // 状态变化同时附带音量与进度
        sendVolumeInfo()
        // Millisecond values become seconds, e.g. 83500 ms becomes 83.5.
        sendPlaybackProgress(
            currentTime = playContext.currentTimeMs.value / 1000.0,
            duration = playContext.currentSongTotalDurationMs.value / 1000.0
        )
    }

    fun sendVolumeInfo() {
        if (!_isRunning.value) return
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.VOLUME.raw,
                timestamp = nowSeconds(),
                volume = readSystemVolume()
            )
        )
    }

    fun sendPlaybackProgress(currentTime: Double, duration: Double) {
        if (!_isRunning.value) return
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.PLAYBACK_PROGRESS.raw,
                timestamp = nowSeconds(),
                currentTime = currentTime,
                duration = duration
            )
        )
    }

    fun sendPitchInfo() {
        if (!_isRunning.value) return
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.PITCH.raw,
                timestamp = nowSeconds(),
                pitch = playContext.currentPitch.value
            )
        )
    }

    fun sendSongMoodSync(moodData: SongMoodData) {
        // Mood data that is not valid is dropped rather than sent.
        if (!_isRunning.value || !moodData.isValid) return
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.SONG_MOOD.raw,
                timestamp = nowSeconds(),
                songMoodData = moodData
            )
        )
    }

    fun sendTimeUpdate() {
        if (!_isRunning.value) return
        // Time updates go out only while playing, so the 500 ms ticker sends nothing when paused
        // or ready.
        if (playContext.playStatus.value != PlayStatus.Playing) return
        broadcast(
            LyricSyncMessage(
                type = LyricSyncMessageType.TIME_UPDATE.raw,
                timestamp = nowSeconds(),
                currentTime = playContext.currentTimeMs.value / 1000.0,
                duration = playContext.currentSongTotalDurationMs.value / 1000.0
            )
        )
    }

    // -------- 状态订阅 ------------------------------------------------------
    private fun startObservers() {
        observerJob = scope.launch {
            // drop(1) skips the value a StateFlow replays when collection starts, so starting the
            // server does not broadcast the current status; new clients get it in the welcome
            // message instead.
            playContext.playStatus.drop(1).collect { status ->
                sendPlaybackState(status)
            }
        }
        // These collectors are children of observerJob, so stop() cancels them with it and a restart
        // does not add a second set.
        scope.launch(observerJob!!) {
            playContext.currentMusic.drop(1).collect { music ->
                sendFullSync(music)
            }
        }
        scope.launch(observerJob!!) {
            // collectLatest lets a new event cancel a send that is still running for the previous
            // one.
            com.alvobex.lrcplayer.utils.MessageBus.subscribe(
                com.alvobex.lrcplayer.utils.MessageType.lyricChanged
            ).collectLatest {
                sendFullSync(playContext.currentMusic.value)
            }
        }
        scope.launch(observerJob!!) {
            com.alvobex.lrcplayer.utils.MessageBus.subscribe(
                com.alvobex.lrcplayer.utils.MessageType.songChanged()
            ).collectLatest {
                sendFullSync(playContext.currentMusic.value)
            }
        }
        scope.launch(observerJob!!) {
            com.alvobex.lrcplayer.utils.MessageBus.subscribe(
                com.alvobex.lrcplayer.utils.MessageType.pitchChanged(0)
            ).collectLatest {
                sendPitchInfo()
            }
        }
        scope.launch(observerJob!!) {
            com.alvobex.lrcplayer.utils.MessageBus.subscribe(
                com.alvobex.lrcplayer.utils.MessageType.volumeChanged(0f)
            ).collectLatest {
                sendVolumeInfo()
            }
        }

        // 周期性 time_update（播放时，每秒 2 次）
        timeUpdateJob = scope.launch {
            while (isActive) {
                // 500 ms gives two ticks per second; the loop keeps ticking while nothing plays,
                // and sendTimeUpdate decides whether anything is sent.
                delay(500)
                if (_isRunning.value) sendTimeUpdate()
            }
        }

        // 监听播放时间，变化时广播最新歌词窗口
        lyricWatchJob = scope.launch {
            // -2 is never returned by computeCurrentLyricIndex, so the first time sample always
            // counts as a change; a first index of -1 is recorded but sends nothing.
            var lastIndex = -2
            playContext.currentTimeMs.collect { timeMs ->
                val idx = computeCurrentLyricIndex(timeMs)
                // Only index changes are broadcast, so many time ticks within one lyric line send
                // a single window, and seeking back to an earlier line sends too.
                if (idx != lastIndex) {
                    lastIndex = idx
                    if (idx >= 0) sendLyricChange(idx)
                }
            }
        }
    }

    // -------- 单连接处理 ----------------------------------------------------
    private suspend fun handleClient(socket: Socket) {
        withContext(Dispatchers.IO) {
            try {
                socket.soTimeout = 0  // 不设超时，依靠 Close 帧
                val inputStream = socket.getInputStream()
                // A null header means the peer closed, a read failed, or the header passed the
                // size limit.
                val headerBytes = readHttpHeader(inputStream) ?: run {
                    Logger.w(tag, "handshake: no header received")
                    socket.close()
                    return@withContext
                }
                val headerStr = String(headerBytes, Charsets.UTF_8)
                val headerMap = parseHttpHeaders(headerStr)
                // Header names were lowercased in parseHttpHeaders and the Upgrade value is
                // lowercased here, so "WebSocket" is accepted too.
                val upgrade = headerMap["upgrade"]?.lowercase()
                val key = headerMap["sec-websocket-key"]

                if (upgrade != "websocket" || key.isNullOrEmpty()) {
                    Logger.w(tag, "handshake rejected: upgrade=$upgrade key=$key")
                    socket.close()
                    return@withContext
                }

                // The key has already been trimmed by parseHttpHeaders; key and magic are joined
                // as text before hashing.
                val accept = sha1Base64(key + WS_MAGIC)
                val response = buildHttp101Response(accept)
                socket.getOutputStream().write(response)
                socket.getOutputStream().flush()

                Logger.i(tag, "WebSocket handshake ok from ${socket.remoteSocketAddress}")

                // The client joins the broadcast list only after the 101 response is written, so
                // no broadcast frame can come before the handshake reply.
                val client = WebSocketClient(socket = socket, scope = scope)
                synchronized(connections) { connections.add(client) }
                _connectedClients.value = connections.size

                // 立即发送全量状态
                client.enqueue(buildWelcomeMessage())
                // onClientText answers REQUEST_SYNC on this client alone, and onClientClosed
                // removes the client and updates the count.
                client.startReading(::onClientText, ::onClientClosed)
            } catch (e: Exception) {
                // Any exception during the handshake or setup closes the socket and ends this
                // client's coroutine.
                Logger.w(tag, "handleClient error: ${e.message}")
                try { socket.close() } catch (_: Exception) {}
            }
        }
    }

    private fun onClientText(text: String, client: WebSocketClient) {
        // The whole text must equal REQUEST_SYNC exactly; any other text is only logged.
        when (text) {
            "REQUEST_SYNC" -> client.enqueue(buildWelcomeMessage())
            else -> Logger.d(tag, "recv: $text")
        }
    }

    private fun onClientClosed(client: WebSocketClient) {
        synchronized(connections) { connections.remove(client) }
        _connectedClients.value = connections.size
        Logger.d(tag, "client closed, remaining=${connections.size}")
    }

    // -------- 消息构建 ------------------------------------------------------
    private fun buildWelcomeMessage(): LyricSyncMessage {
        // Carries the same fields as buildFullSyncMessage plus the shuffle, repeat, service and
        // server name fields, all read at call time.
        val music = playContext.currentMusic.value
        val lrc = playContext.currentLRC.value
        val timeMs = playContext.currentTimeMs.value
        val idx = computeCurrentLyricIndex(timeMs)
        // lines is null both when no lyrics are loaded and when playback is before the first timed
        // line; lyricsReady tells the two apart.
        val lines = if (lrc != null && idx >= 0) fiveLineWindow(lrc, idx) else null
        return LyricSyncMessage(
            type = LyricSyncMessageType.FULL_SYNC.raw,
            timestamp = nowSeconds(),
            lyrics = lines,
            lyricsReady = lrc != null,
            songName = music?.name,
            songType = music?.type,
            currentTime = timeMs / 1000.0,
            duration = playContext.currentSongTotalDurationMs.value / 1000.0,
            volume = readSystemVolume(),
            pitch = playContext.currentPitch.value,
            playState = playStateOf(playContext.playStatus.value).raw,
            isShuffle = false,
            isRepeat = false,
            serviceType = "local_player_wss",
            serverName = deviceName()
        )
    }

    private fun buildFullSyncMessage(music: FileInfo?): LyricSyncMessage {
        // The song comes from the caller, because observers pass the newly emitted value, while
        // lyrics, time, volume and pitch are read at call time.
        val lrc = playContext.currentLRC.value
        val timeMs = playContext.currentTimeMs.value
        val idx = computeCurrentLyricIndex(timeMs)
        val lines = if (lrc != null && idx >= 0) fiveLineWindow(lrc, idx) else null
        return LyricSyncMessage(
            type = LyricSyncMessageType.FULL_SYNC.raw,
            timestamp = nowSeconds(),
            lyrics = lines,
            lyricsReady = lrc != null,
            songName = music?.name,
            songType = music?.type,
            currentTime = timeMs / 1000.0,
            duration = playContext.currentSongTotalDurationMs.value / 1000.0,
            volume = readSystemVolume(),
            pitch = playContext.currentPitch.value,
            playState = playStateOf(playContext.playStatus.value).raw
        )
    }

    // -------- 广播 ----------------------------------------------------------
    private fun broadcast(msg: LyricSyncMessage) {
        // Encoding happens once per broadcast, not once per client; if it fails, nothing is sent.
        val text = try { json.encodeToString(msg) } catch (e: Exception) {
            Logger.w(tag, "encode failed: ${e.message}")
            return
        }
        val snapshot = synchronized(connections) { connections.toList() }
        // The same string goes to each client in the copy; with no clients nothing happens.
        snapshot.forEach { it.enqueueText(text) }
    }

    // -------- 工具函数 ------------------------------------------------------
    private fun computeCurrentLyricIndex(timeMs: Long): Int {
        // Assumes lines are sorted by timeMs and finds the last line whose time is at or before
        // timeMs: with lines at 0, 5000 and 9000 ms and timeMs 7000, mid 1 sets result to 1 and
        // low to 2, then mid 2 sets high to 1, so the loop returns 1.
        val lrc = playContext.currentLRC.value ?: return -1
        if (lrc.lines.isEmpty()) return -1
        var low = 0
        var high = lrc.lines.size - 1
        var result = -1
        while (low <= high) {
            // ushr treats the sum as unsigned, so a sum past Int.MAX_VALUE still gives the correct
            // midpoint.
            val mid = (low + high) ushr 1
            val t = lrc.lines[mid].timeMs
            // A timeMs before the first line never takes this branch, so the result stays -1.
            if (t <= timeMs) {
                result = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return result
    }

    private fun fiveLineWindow(lrc: LRCParseResult, startIndex: Int): List<String> {
        val out = ArrayList<String>(5)
        for (i in 0 until 5) {
            val idx = startIndex + i
            out.add(if (idx in lrc.lines.indices) lrc.lines[idx].text else "")
        }
        return out
    }

    /**
     * The when has no else branch, so a new PlayStatus value needs a mapping here before this
     * compiles.
     */
    private fun playStateOf(status: PlayStatus): LyricSyncPlayState = when (status) {
        PlayStatus.Playing -> LyricSyncPlayState.PLAYING
        PlayStatus.Paused -> LyricSyncPlayState.PAUSED
        PlayStatus.Ready -> LyricSyncPlayState.NOT_PLAYING
    }

    /**
     * Epoch time in seconds with a millisecond fraction, e.g. 1500 ms becomes 1.5.
     */
    private fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0

    /** 设备名：用 Settings.Global.device_name，失败回退 Build.MODEL。 */
    private fun deviceName(): String {
        // A blank device name counts as missing and falls back to Build.MODEL, as does any
        // exception from the settings lookup.
        return try {
            Settings.Global.getString(appContext.contentResolver, "device_name")
                ?.takeIf { it.isNotBlank() }
                ?: Build.MODEL
        } catch (_: Exception) {
            Build.MODEL
        } ?: "Android Device"
    }

    /**
     * 音量范围统一为 0.0~1.0。
     * AudioManager 返回 0~maxVolume 的整数，归一化即可。
     */
    private fun readSystemVolume(): Float {
        return try {
            // If the audio service is unavailable, the player's own volume is used instead,
            // converted to Float.
            val am = appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return playContext.currentVolume.value.toFloat()
            // coerceAtLeast(1) prevents division by zero; with a maximum of 15 and a current level
            // of 6 the result is 0.4.
            val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
            val cur = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            (cur.toFloat() / max.toFloat()).coerceIn(0f, 1f)
        } catch (_: Exception) {
            playContext.currentVolume.value.toFloat()
        }
    }

    // -------- 网络 / 设备 ----------------------------------------------------
    fun getLocalIpAddress(): String? {
        return try {
            // Returns the first qualifying address in enumeration order, so when several
            // interfaces are up, that order decides which address is used.
            val ifaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (iface in Collections.list(ifaces)) {
                if (!iface.isUp || iface.isLoopback) continue
                for (addr in iface.inetAddresses) {
                    if (addr is Inet4Address && !addr.isLoopbackAddress) {
                        val ip: String? = addr.hostAddress
                        // The prefix checks skip 0.x and 127.x text forms in addition to the
                        // isLoopbackAddress test.
                        if (ip != null && !ip.startsWith("0.") && !ip.startsWith("127.")) return ip
                    }
                }
            }
            null
        } catch (_: Exception) { null }
    }

    // -------- SHA1 + HTTP/握手 ----------------------------------------------
    private fun sha1Base64(input: String): String {
        // SHA-1 yields 20 bytes, and Base64 without line breaks turns them into the 28-character
        // accept value.
        val sha1 = MessageDigest.getInstance("SHA-1")
        val digest = sha1.digest(input.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }

    /** 读到 \r\n\r\n 为止；返回包含结尾的头部字节（含请求行）。 */
    private fun readHttpHeader(input: InputStream): ByteArray? {
        // Reads one byte at a time so the stream is left right after the header, and no byte of
        // the first WebSocket frame is consumed here.
        val buf = ByteArray(1)
        val out = ByteArrayOutputStream()
        val terminator = "\r\n\r\n".toByteArray(Charsets.UTF_8)
        // matched counts how many terminator bytes have been seen in a row; a byte that does not
        // match sets it back to zero.
        var matched = 0
        while (true) {
            val n = try { input.read(buf) } catch (_: IOException) { return null }
            if (n < 0) return null
            out.write(buf[0].toInt())
            if (buf[0] == terminator[matched]) {
                matched++
                if (matched == terminator.size) return out.toByteArray()
            } else {
                matched = 0
            }
            // A header longer than 8192 bytes without a terminator returns null, which bounds
            // memory for a client that never ends its header.
            if (out.size() > 8192) return null
        }
    }

    private fun parseHttpHeaders(headerText: String): Map<String, String> {
        val map = HashMap<String, String>()
        val lines = headerText.split("\r\n")
        // 跳过首行（请求行）
        for (i in 1 until lines.size) {
            val line = lines[i]
            // Lines without a colon, or with nothing before it, are skipped; for a repeated header
            // name the last value wins.
            if (line.isEmpty()) continue
            val colon = line.indexOf(':')
            if (colon <= 0) continue
            val name = line.substring(0, colon).trim().lowercase()
            val value = line.substring(colon + 1).trim()
            map[name] = value
        }
        return map
    }

    /**
     * The blank line after the last header ends the response, and WebSocket frames may follow it
     * directly.
     */
    private fun buildHttp101Response(acceptKey: String): ByteArray {
        val sb = StringBuilder()
        sb.append("HTTP/1.1 101 Switching Protocols\r\n")
        sb.append("Upgrade: websocket\r\n")
        sb.append("Connection: Upgrade\r\n")
        sb.append("Sec-WebSocket-Accept: ").append(acceptKey).append("\r\n")
        sb.append("\r\n")
        return sb.toString().toByteArray(Charsets.UTF_8)
    }
}
