/*
 * Tests web lyric sync end to end: a WebSocket server on LyricSyncServer.PORT that pushes typed
 * JSON messages, plus the lyrics page on the HTTP server. Before each launch, the host rule writes
 * a song and its .lrc into the music root. Ws is a small client over a raw socket whose reads fail
 * after 5 s, so next and await never hang. runStartedService plays the system's part for the
 * service the app asks to start. After each test both servers stop and the autostart setting is
 * removed from the shared DataStore, so a later test launches without it.
 */
package com.alvobex.lrcplayer.lyricweb

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.MainActivity
import com.alvobex.lrcplayer.context.configDataStore
import com.alvobex.lrcplayer.filemanager.HTTPServer
import com.alvobex.lrcplayer.lyricweb.server.LyricSyncService
import com.alvobex.lrcplayer.models.FileInfo
import com.alvobex.lrcplayer.utils.StoragePaths
import com.alvobex.lrcplayer.views.PlaylistScreenEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 12 from the app's start, the autoStartWebLyricSync launch and the handshake rules, over 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class WebLyricSyncTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var song: File

    @get:Rule
    val start = HostRule.around(compose) { app ->
        val music = StoragePaths.getAppMusicRoot(app)
        // A tiny file starting with RIFF, named to pair with the .lrc beside it, whose lines fall
        // at 2·1−1 = 1 s up to 2·7−1 = 13 s.
        song = File(music, "晴天.wav").apply { writeBytes("RIFF".toByteArray() + ByteArray(40)) }
        // Seven lines two seconds apart from 0:01, so 0:00 is before the first one.
        File(music, "晴天.lrc").writeText((1..7).joinToString("\n") { "[00:${"%02d".format(it * 2 - 1)}.00]第${it}句" })
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val entry get() = EntryPointAccessors.fromApplication(app, LyricSyncEntryPoint::class.java)
    private val sync get() = entry.lyricSyncServer()
    /**
     * The key behind the autostart setting, used to remove it from the store directly.
     */
    private val autoStartKey = booleanPreferencesKey("autoStartWebLyricSync")

    @After
    fun stopAll() {
        // Stops everything a test may have started, so neither the ports nor the setting carry
        // over into the next test.
        sync.stop()
        entry.httpServer().stopServer()
        entry.configManager().setAutoStartWebLyricSync(false)
        runBlocking { app.configDataStore.edit { it.remove(autoStartKey) } } // the store is one per process
    }

    /** A WebSocket client: raw handshake, unmasked server frames in, masked text frames out. */
    private class Ws : AutoCloseable {
        /**
         * Connects on construction; the 5 s read timeout turns a missing message into a
         * SocketTimeoutException instead of a hang.
         */
        val socket = Socket("127.0.0.1", LyricSyncServer.PORT).apply { soTimeout = 5_000 }
        private val input = DataInputStream(socket.getInputStream())

        fun handshake(request: String = "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\n" +
            "Connection: Upgrade\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n"): String {
            // The default request is a valid upgrade with a fixed key, and the first test checks
            // its Accept value.
            socket.getOutputStream().write(request.toByteArray())
            val sb = StringBuilder()
            try {
                // Reads one byte at a time up to the blank line, or stops at end of stream. A
                // refused request therefore returns whatever arrived, possibly nothing.
                while (!sb.endsWith("\r\n\r\n")) sb.append(input.read().takeIf { it >= 0 }?.toChar() ?: break)
            } catch (e: IOException) { } // reset by a server that closed without reading all
            return sb.toString()
        }

        fun next(): JSONObject {
            // Server frames must arrive as single final text frames (0x81) with no mask bit, so
            // the second byte holds the length form directly.
            assertEquals(0x81, input.readUnsignedByte())
            // Lengths up to 125 are inline, 126 means a 16-bit length follows, and 127 means a
            // 64-bit one. A 300-byte message, for example, reads 126 and then 300.
            val len = when (val b = input.readUnsignedByte()) { 126 -> input.readUnsignedShort(); 127 -> input.readLong().toInt(); else -> b }
            return JSONObject(String(ByteArray(len).also(input::readFully), Charsets.UTF_8))
        }

        fun await(type: String, pred: (JSONObject) -> Boolean = { true }): JSONObject {
            // Skips messages of other types; it has no deadline of its own and relies on the
            // socket timeout.
            while (true) next().let { if (it.getString("type") == type && pred(it)) return it }
        }

        /** Messages of [type] that arrive within [ms]. */
        fun count(type: String, ms: Long): Int {
            val end = System.currentTimeMillis() + ms
            var n = 0
            // A read that begins before the deadline still completes, so the window can stretch by
            // one message.
            while (System.currentTimeMillis() < end) if (next().getString("type") == type) n++
            return n
        }

        fun send(text: String) {
            val mask = byteArrayOf(9, 8, 7, 6)
            val p = text.toByteArray()
            // Client frames must be masked. The second byte carries the mask bit with the length
            // in its low seven bits, which limits payloads to 125 bytes, and each payload byte is
            // XORed with mask[i % 4].
            socket.getOutputStream().write(byteArrayOf(0x81.toByte(), (0x80 or p.size).toByte()) + mask +
                ByteArray(p.size) { (p[it].toInt() xor mask[it % 4].toInt()).toByte() })
        }

        fun closedByServer(): Boolean =
            try { socket.getInputStream().read() == -1 } catch (e: SocketTimeoutException) { false } catch (e: IOException) { true }

        override fun close() = socket.close()
    }

    /**
     * The LYRICS window as strings; the tests expect five entries, with empty strings padding past
     * the last line.
     */
    private fun lyrics(m: JSONObject) = m.getJSONArray("lyrics").let { a -> List(a.length(), a::getString) }
    private fun waitText(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * A plain GET on the HTTP server's port that returns the raw response, status line included.
     */
    private fun get(path: String): String = Socket("127.0.0.1", HTTPServer.DEFAULT_PORT).use { s ->
        s.getOutputStream().write("GET $path HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".toByteArray())
        s.getInputStream().readBytes().toString(Charsets.UTF_8)
    }

    /** Runs the service the app asked the system to start, as the system would. */
    private fun runStartedService() =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == LyricSyncService::class.java.name }
            .let { Robolectric.buildService(LyricSyncService::class.java, it).create().startCommand(0, 1) }

    @Test
    fun job12_screenRunsSyncAndClientsFollowPlayback() {
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNode(hasText("网页歌词同步") and hasAnyAncestor(isPopup())).performClick()
        compose.onNodeWithText("开启同步").performClick()
        // Tapping start only asks the system to start LyricSyncService; running it here is what
        // brings the sync server up.
        val service = runStartedService()
        assertTrue(sync.isRunning.value)
        waitText("同步运行中")
        // The screen shows the WebSocket URL, or the no-IP text when getServerURL returns null.
        // /lyrics on the HTTP server must answer 200 with a page that mentions :8082 and
        // REQUEST_SYNC.
        compose.onNodeWithText("WebSocket: ${sync.getServerURL() ?: "未获取到 IP 地址"}").assertExists()
        get("/lyrics").let { assertTrue(it, it.startsWith("HTTP/1.1 200") && it.contains(":8082") && it.contains("REQUEST_SYNC")) }

        // Playback is driven through the play context from the Hilt entry point, and each change
        // below must reach the client as a message.
        val playContext = EntryPointAccessors.fromApplication(app, PlaylistScreenEntryPoint::class.java).playContext()
        Ws().use { ws ->
            val header = ws.handshake()
            // The reply must be 101 with the Accept value the WebSocket handshake derives from the
            // fixed key.
            assertTrue(header, header.startsWith("HTTP/1.1 101 ") && header.contains("\r\nSec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n"))
            // A new client gets a FULL_SYNC first, here with the not-playing state.
            assertEquals("未播放", ws.await("FULL_SYNC").getString("playState"))
            // The screen counts the client once the handshake is done.
            waitText("已连接客户端: 1")

            playContext.switchToRemoteSong(FileInfo(name = "晴天", type = "wav", hasLRC = true, filePath = Uri.fromFile(song)), false)
            // Earlier FULL_SYNC messages can arrive first, so the test waits for the one with this
            // song name and lyricsReady.
            val full = ws.await("FULL_SYNC") { it.optString("songName") == "晴天" && it.optBoolean("lyricsReady") }
            assertFalse(full.has("lyrics")) // 0:00 is before the first line
            playContext.seek(1_000)
            assertEquals((1..5).map { "第${it}句" }, lyrics(ws.await("LYRICS")))
            playContext.seek(13_000)
            assertEquals(listOf("第7句", "", "", "", ""), lyrics(ws.await("LYRICS")))

            playContext.play()
            assertEquals("播放中", ws.await("PLAYBACK_STATE").getString("playState"))
            // The range 4..7 allows for when the first and last ticks fall inside the window.
            val ticks = ws.count("TIME_UPDATE", 3_000) // every 500 ms: about 6
            assertTrue("$ticks", ticks in 4..7)
            playContext.setPitch(3)
            assertEquals(3, ws.await("PITCH").getInt("pitch"))
            // A client text message REQUEST_SYNC makes the server send a fresh FULL_SYNC.
            ws.send("REQUEST_SYNC")
            val again = ws.await("FULL_SYNC")
            assertEquals("播放中", again.getString("playState"))
            assertEquals("第7句", lyrics(again)[0])

            // A connection without the upgrade headers is closed by the server instead of joining.
            Ws().use { plain -> plain.handshake("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n"); assertTrue(plain.closedByServer()) }

            compose.onNodeWithText("停止同步").performClick()
            // Stopping asks the system to stop the service; the test then destroys it as the
            // system would, and that must close the open client.
            assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.component?.className == LyricSyncService::class.java.name })
            service.destroy()
            assertTrue(ws.closedByServer())
        }
        // After the destroy, the server reports stopped and the screen shows the not-running text.
        assertFalse(sync.isRunning.value)
        waitText("同步未开启")
        ServerSocket(LyricSyncServer.PORT).close() // the port is free again
    }

    @Test
    fun autoStartSettingStartsTheSyncAtLaunch() {
        val config = entry.configManager()
        runBlocking { config.awaitLoaded() } // a value set before the load would be overwritten by it
        config.setAutoStartWebLyricSync(true)
        app.onCreate() // the app's start with the setting on
        val end = System.currentTimeMillis() + 5_000
        while (!entry.httpServer().isRunning.value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle() // the launch reads the store off the main thread, then starts
            Thread.sleep(20)
        }
        // Autostart asks for the service the same way the screen does, so it is run the same way
        // here.
        runStartedService()
        assertTrue(sync.isRunning.value)
        // After the autostart, both the WebSocket handshake and the lyrics page answer.
        Ws().use { assertTrue(it.handshake().startsWith("HTTP/1.1 101 ")) }
        assertTrue(get("/lyrics").startsWith("HTTP/1.1 200"))
    }

    @Test
    fun handshakeHeadersAreReadLeniently() {
        // Started directly, with no service or screen.
        assertTrue(sync.start())
        // Names and the Upgrade value in any case, padded values, malformed lines skipped.
        Ws().use { ws ->
            val header = ws.handshake("GET /ws HTTP/1.1\r\nHOST: x\r\nno colon here\r\n: empty\r\nUPGRADE:  WebSocket \r\n" +
                "sec-websocket-key:   x3JJHMbDL1EzLkh9GBhXDw==  \r\n\r\n")
            // The padded key is trimmed before the Accept value is computed.
            assertTrue(header, header.contains("Sec-WebSocket-Accept: HSmrc0sMlYUkAGmm5OPpG2HaGWk=\r\n"))
            // A client accepted this way still gets a FULL_SYNC as its first message.
            assertEquals("FULL_SYNC", ws.next().getString("type"))
        }
        val refused = listOf(
            "GET / HTTP/1.1\r\nUpgrade: h2c\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\n\r\n",
            "GET / HTTP/1.1\r\nUpgrade: websocket\r\nSec-WebSocket-Key:\r\n\r\n",
            "GET / HTTP/1.1\r\nUpgrade: websocket\r\nX: " + "a".repeat(9000) + "\r\n\r\n", // header over 8 KB
        )
        // Each refused handshake gets no HTTP reply and the socket is closed: the cases are a
        // non-websocket Upgrade, an empty key, and a header block over the size limit.
        for (request in refused) Ws().use { ws ->
            assertFalse(request.take(60), ws.handshake(request).startsWith("HTTP"))
            assertTrue(ws.closedByServer())
        }
        // Refused connections are never counted as clients.
        assertEquals(0, sync.connectedClients.value)
    }
}
