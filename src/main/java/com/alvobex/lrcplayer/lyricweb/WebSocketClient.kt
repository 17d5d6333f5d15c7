/*
 * Runs one server-side WebSocket connection on a raw socket. Outgoing text and JSON-encoded
 * messages become frames in sendQueue, written in order by one send coroutine started on demand.
 * The loop launched by startReading reassembles incoming frames, passes text to onText and answers
 * pings. On a close frame or at stream end it closes the socket and calls onClose. Once the
 * volatile closed flag is set, nothing more is queued or written.
 */
package com.alvobex.lrcplayer.lyricweb

import com.alvobex.lrcplayer.lyricweb.protocol.LyricSyncMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Socket
import kotlin.collections.ArrayDeque

/**
 * 单个 WebSocket 连接。两个 loop + 发送队列。
 */
class WebSocketClient(
    private val socket: Socket,
    private val scope: CoroutineScope
) {
    @Volatile private var closed = false
    private var sendJob: Job? = null
    private val writeMutex = Mutex()
    private val sendQueue = ArrayDeque<ByteArray>()

    /** 发送文本（Text 帧） */
    fun enqueueText(text: String) {
        if (closed) return
        enqueue(WebSocketFrame.buildFrame(0x01, text.toByteArray(Charsets.UTF_8)))
    }

    /** 发送 LyricSyncMessage */
    fun enqueue(message: LyricSyncMessage) {
        if (closed) return
        try {
            // Default-valued and null properties are left out of the JSON; if encoding throws, the
            // message is dropped without error.
            val json = Json { encodeDefaults = false; explicitNulls = false; ignoreUnknownKeys = true }
                .encodeToString(LyricSyncMessage.serializer(), message)
            enqueueText(json)
        } catch (_: Exception) {}
    }

    private fun enqueue(frame: ByteArray) {
        if (closed) return
        synchronized(sendQueue) { sendQueue.addLast(frame) }
        ensureSendLoop()
    }

    // 队列为空而退出发送 loop 与判断是否要新开 loop 都在 sendQueue 锁内，入队的帧不会被落下
    private fun ensureSendLoop() = synchronized(sendQueue) {
        // At most one send coroutine runs; if one is active, it will pick up the frame just
        // queued.
        if (sendJob?.isActive == true) return@synchronized
        sendJob = scope.launch(Dispatchers.IO) {
            try {
                while (!closed) {
                    val frame = synchronized(sendQueue) { sendQueue.removeFirstOrNull() ?: run { sendJob = null; null } } ?: break
                    writeFrame(frame)
                }
            } catch (e: Exception) {
                // A write failure closes the connection, which stops further enqueues and makes
                // the read loop end.
                close("send error: ${e.message}")
            }
        }
    }

    /** 在写锁内写出一帧；连接已关闭时不写 */
    private suspend fun writeFrame(frame: ByteArray) = writeMutex.withLock {
        // The mutex keeps the send loop's writes and the direct close reply from interleaving
        // bytes on the stream.
        if (!closed) {
            val out = socket.getOutputStream()
            out.write(frame)
            out.flush()
        }
    }

    /**
     * 启动读取 loop，在 IO 协程调度中运行。
     * @param onText 收到文本帧时回调
     * @param onClose 连接关闭时回调
     */
    fun startReading(
        onText: (text: String, client: WebSocketClient) -> Unit,
        onClose: (client: WebSocketClient) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                val input = socket.getInputStream()
                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8))
                var readBuffer = ByteArray(0)
                val chunk = ByteArray(4096)

                while (!closed) {
                    val bytesRead = try { input.read(chunk) } catch (_: IOException) { -1 }
                    if (bytesRead < 0) break

                    // Bytes are appended to whatever was left over, because a frame can span
                    // several reads and one read can hold several frames.
                    val newBuf = ByteArray(readBuffer.size + bytesRead)
                    System.arraycopy(readBuffer, 0, newBuf, 0, readBuffer.size)
                    System.arraycopy(chunk, 0, newBuf, readBuffer.size, bytesRead)
                    readBuffer = newBuf

                    while (true) {
                        // tryParseFrame returns null until a whole frame is buffered; an
                        // out-of-range 64-bit length makes it throw, which ends the loop.
                        val frame = WebSocketFrame.tryParseFrame(readBuffer) ?: break
                        // Parsed bytes are cut from the front; e.g. 15 buffered bytes with an
                        // 11-byte frame leave 4 for the next pass.
                        val remaining = readBuffer.size - frame.consumed
                        readBuffer = ByteArray(remaining).also { arr ->
                            if (remaining > 0) System.arraycopy(readBuffer, frame.consumed, arr, 0, remaining)
                        }

                        // Other opcodes, such as pong, binary or continuation frames, are read and
                        // then discarded.
                        when (frame.opcode.toInt()) {
                            0x01 -> {
                                val text = String(frame.payload, Charsets.UTF_8)
                                onText(text, this@WebSocketClient)
                            }
                            0x09 -> { // ping -> pong
                                val pong = WebSocketFrame.buildFrame(0x0A.toByte(), frame.payload)
                                enqueue(pong)
                            }
                            0x08 -> { // close：先写出 close 回复，再关闭 socket
                                val closeFrame = WebSocketFrame.buildFrame(0x08.toByte(), ByteArray(0))
                                // The reply is written directly instead of queued so that it goes
                                // out before the socket closes; a failed write is ignored.
                                runCatching { writeFrame(closeFrame) }
                                close("client closed")
                                return@launch
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            } finally {
                // This is reached on every exit, including the close-frame return; close does
                // nothing once closed is set.
                close("read loop end")
                onClose(this@WebSocketClient)
            }
        }
    }

    fun close(reason: String) {
        if (closed) return
        closed = true
        try { socket.close() } catch (_: Exception) {}
    }
}
