package com.alvobex.lrcplayer.filemanager

import android.app.Application
import android.util.Base64
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.alvobex.lrcplayer.HostRule
import com.alvobex.lrcplayer.MainActivity
import com.alvobex.lrcplayer.lyricweb.LyricSyncEntryPoint
import com.alvobex.lrcplayer.utils.StoragePaths
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 11 from the app's start, then the upload rules over 127.0.0.1:18080. */
@RunWith(RobolectricTestRunner::class)
class WiFiTransferTest {
    /**
     * Not a rule on its own; the chain below launches it after HostRule has set up storage.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val start = HostRule.around(compose)

    /**
     * These are getters, so each use fetches the application and looks up the server and the music
     * root again through the Hilt entry point.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val server get() = EntryPointAccessors.fromApplication(app, LyricSyncEntryPoint::class.java).httpServer()
    private val music get() = StoragePaths.getAppMusicRoot(app)

    /**
     * Runs after every test, failed ones included, so the port is free for the next test's server.
     */
    @After
    fun stopServer() = server.stopServer()

    /** One HTTP/1.1 request on a fresh connection, from the page's own origin as a browser sends it; returns status code and body. */
    private fun http(method: String, path: String, body: ByteArray = ByteArray(0), headers: String? = null,
                     type: String = "application/json"): Pair<Int, String> =
        Socket("127.0.0.1", HTTPServer.DEFAULT_PORT).use { s ->
            s.soTimeout = 10_000
            // Passing headers replaces both default lines, so a test can leave out Content-Length
            // or declare a length it never sends.
            val h = headers ?: "Content-Type: $type\r\nContent-Length: ${body.size}\r\n"
            // Connection: close matters because readBytes below reads until the server closes the
            // socket.
            s.getOutputStream().apply { write("$method $path HTTP/1.1\r\nHost: 127.0.0.1\r\nOrigin: http://127.0.0.1\r\nConnection: close\r\n$h\r\n".toByteArray()); write(body); flush() }
            val text = s.getInputStream().readBytes().toString(Charsets.UTF_8)
            // The status code sits at characters 9..11 of the status line: in "HTTP/1.1 200 OK",
            // substring(9, 12) is "200". The body is everything after the first blank line.
            text.substring(9, 12).toInt() to text.substringAfter("\r\n\r\n")
        }

    private fun upload(name: String?, content: String?): Pair<Int, String> {
        // A null name or content leaves that key out of the JSON, which covers the missing-field
        // cases.
        val json = JSONObject().apply { name?.let { put("filename", it) }; content?.let { put("content", it) } }
        return http("POST", "/upload-base64", json.toString().toByteArray())
    }

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)
    /**
     * A small byte array that begins like a WAV file; every upload must store it byte for byte.
     */
    private val wav = "RIFF\u0024\u0000\u0000\u0000WAVEfmt ".toByteArray() + ByteArray(32)
    /**
     * Waits up to 5 s for any node with exactly this text, since the screen updates after the
     * server changes state.
     */
    private fun waitText(text: String) = compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun job11_screenRunsServerAndUploadsReachTheLibrary() {
        compose.onNodeWithContentDescription("更多").performClick()
        // The item is matched inside the popup menu only, so other nodes with the same text do not
        // make the match ambiguous.
        compose.onNode(hasText("WiFi传歌") and hasAnyAncestor(isPopup())).performClick()
        compose.onNodeWithText("开启服务").performClick()
        compose.waitUntil(5_000) { server.isRunning.value }
        waitText("服务运行中")
        // The screen shows the server URL, or the no-IP message when getServerURL returns null.
        compose.onNodeWithText(server.getServerURL() ?: "未获取到 IP 地址，请连接 WiFi").assertExists()

        val (code, page) = http("GET", "/")
        assertEquals(200, code)
        // The page served at / must contain the base64 upload endpoint and a file input.
        assertTrue(page, page.contains("/upload-base64") && page.contains("<input type=\"file\""))
        val status = JSONObject(http("GET", "/status").second)
        assertTrue(status.getBoolean("running"))
        assertEquals(18080, status.getInt("port"))

        // A .wav name is decoded from base64 into the music root, while a .json name below goes to
        // filesDir/playlists with its text unchanged.
        assertEquals(200 to "文件上传成功", upload("新歌.wav", b64(wav)))
        assertTrue(File(music, "新歌.wav").readBytes().contentEquals(wav))
        val list = """{"listname":"上传歌单","musiclist":["新歌.wav"]}"""
        assertEquals(200 to "歌单上传成功", upload("上传歌单.json", b64(list.toByteArray())))
        assertEquals(list, File(app.filesDir, "playlists/上传歌单.json").readText())

        // A hand-built multipart body with boundary XB and a single part named file; the part's
        // filename becomes the saved name.
        val part = "--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"稻香.wav\"\r\n" +
            "Content-Type: audio/wav\r\n\r\n"
        val body = part.toByteArray() + wav + "\r\n--XB--\r\n".toByteArray()
        assertEquals(200 to "文件上传成功", http("POST", "/upload", body, type = "multipart/form-data; boundary=XB"))
        assertTrue(File(music, "稻香.wav").readBytes().contentEquals(wav))

        // Back in the library, both songs appear by name without the .wav ending, and the playlist
        // appears by its name.
        compose.onNodeWithContentDescription("返回").performClick()
        waitText("新歌")
        waitText("稻香")
        waitText("上传歌单")

        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNode(hasText("WiFi传歌") and hasAnyAncestor(isPopup())).performClick()
        compose.onNodeWithText("停止服务").performClick()
        compose.waitUntil(5_000) { !server.isRunning.value }
        ServerSocket(HTTPServer.DEFAULT_PORT).close() // the port is free again
        compose.onNodeWithText("开启服务").performClick() // and a restarted server serves again
        compose.waitUntil(5_000) { server.isRunning.value }
        assertEquals(200, http("GET", "/").first)
    }

    @Test
    fun badRequestsGet400AndBodyLimitsHold() {
        // Started directly, with no screen; startServer reports success as true.
        assertTrue(server.startServer())
        assertEquals(400, upload(null, b64(wav)).first)
        assertEquals(400, upload("x.wav", null).first)
        assertEquals(400, upload("x.wav", "@@not base64@@").first)
        // A body that is not JSON gets 400.
        assertEquals(400, http("POST", "/upload-base64", "{not json".toByteArray()).first)
        assertEquals(400, http("POST", "/upload-base64").first) // empty body
        // With no Content-Length header at all, the answer is still 400.
        assertEquals(400, http("POST", "/upload-base64", headers = "Content-Type: application/json\r\n").first)
        // The 413 comes from the declared length alone, since no body is sent.
        assertEquals(413, http("POST", "/upload-base64", headers = "Content-Length: 50000001\r\n").first) // over 50 MB
        val noFile = "--XB\r\nContent-Disposition: form-data; name=\"other\"\r\n\r\nv\r\n--XB--\r\n"
        // A multipart body with no part named file is refused.
        assertEquals(400, http("POST", "/upload", noFile.toByteArray(), type = "multipart/form-data; boundary=XB").first)
        assertEquals(404, http("GET", "/nothing").first)
        // None of the refused uploads left a file starting with x in the music root.
        assertFalse(music.list().orEmpty().any { it.startsWith("x") })
    }

    @Test
    fun filenamesAreSanitised() {
        assertTrue(server.startServer())
        // Each raw name maps to the name that must then exist in the music root. The 250-character
        // name is cut to 200 characters, which also drops the .wav ending.
        val saved = mapOf(
            "../../evil.wav" to "evil.wav",           // path parts dropped
            "a%2F..%2Fdecoded.wav" to "decoded.wav",  // URL-decoded first
            "back\\slash.wav" to "back_slash.wav",
            "ctl\u0001\u001f\u007fname.wav" to "ctlname.wav",
            "歌 曲.wav" to "歌 曲.wav",
            "x".repeat(250) + ".wav" to "x".repeat(200),
        )
        for ((raw, name) in saved) {
            // Each raw name must be accepted, and it doubles as the assertion message.
            assertEquals(raw, 200, upload(raw, b64(wav)).first)
            assertTrue(raw, File(music, name).exists())
        }
        // The traversal name must not have written a file two levels above the music root.
        assertFalse(File(music.parentFile!!.parentFile, "evil.wav").exists())
        assertEquals(400, upload("dir/", b64(wav)).first) // nothing left of the name
        // Path parts are dropped here too, and the .json ending still sends the file to the
        // playlists folder.
        assertEquals(200, upload("../list.json", b64("{}".toByteArray())).first)
        assertTrue(File(app.filesDir, "playlists/list.json").exists())
    }
}
