/*
 * Checks WebSocketFrame.buildFrame and tryParseFrame as a pair. Frames from the builder parse back
 * to the same opcode and payload. Client frames made by adding a mask parse to the unmasked bytes.
 * A buffer holding less than a whole frame gives null, and one holding two frames yields the first
 * along with its byte count.
 */
package com.alvobex.lrcplayer.lyricweb

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Frame building and parsing: the three length forms, client masks, partial and joined buffers. */
class WebSocketFrameTest {
    /** A client frame as a browser sends it: FIN, masked with [mask]. */
    private fun clientFrame(opcode: Int, payload: ByteArray, mask: ByteArray): ByteArray {
        val server = WebSocketFrame.buildFrame(opcode.toByte(), payload)
        // The header length is whatever the builder added beyond the payload: 2, 4 or 10 bytes.
        val headerLen = server.size - payload.size
        // Setting 0x80 in byte 1 marks the frame as masked, and the four mask bytes then sit
        // between the header and the payload.
        val out = server.copyOf(headerLen).also { it[1] = (it[1].toInt() or 0x80).toByte() }
        return out + mask + ByteArray(payload.size) { (payload[it].toInt() xor mask[it % 4].toInt()).toByte() }
    }

    @Test
    fun lengthsUseTheShortestFormAndRoundTrip() {
        // Boundary sizes: 125 is the largest inline length, 126 to 65535 take a 16-bit length, and
        // 65536 and up take a 64-bit one.
        for ((size, header) in listOf(0 to 2, 125 to 2, 126 to 4, 65535 to 4, 65536 to 10, 70000 to 10)) {
            val payload = ByteArray(size) { (it * 7).toByte() }
            val frame = WebSocketFrame.buildFrame(0x02, payload)
            assertEquals(size.toString(), header + size, frame.size)
            // 0x82 is FIN plus the binary opcode 0x02.
            assertEquals(0x82.toByte(), frame[0])
            when (header) {
                2 -> assertEquals(size, frame[1].toInt())
                // The 16-bit length is big-endian in bytes 2 and 3, so 65535 reads as 0xFF, 0xFF.
                4 -> assertEquals(size, ((frame[2].toInt() and 0xFF) shl 8) or (frame[3].toInt() and 0xFF))
                else -> assertEquals(size.toLong(), (2..9).fold(0L) { acc, i -> (acc shl 8) or (frame[i].toLong() and 0xFF) })
            }
            val parsed = WebSocketFrame.tryParseFrame(frame)!!
            // consumed equals the whole frame size when the buffer holds exactly one frame.
            assertEquals(ParsedFrame(0x02, payload, frame.size), parsed)
        }
    }

    @Test
    fun maskedClientFramesAreUnmasked() {
        // Mask bytes with the high bit set check that negative bytes XOR correctly.
        val mask = byteArrayOf(0x12, 0x7F, -0x80, -1)
        // Payloads of 12, 300 and 70000 bytes cover all three length forms.
        for (size in listOf(12, 300, 70000)) {
            val text = "REQUEST_SYNC".repeat(size / 12 + 1).take(size).toByteArray()
            val frame = clientFrame(0x01, text, mask)
            val parsed = WebSocketFrame.tryParseFrame(frame)!!
            assertEquals(0x01.toByte(), parsed.opcode)
            assertArrayEquals(text, parsed.payload)
            assertEquals(frame.size, parsed.consumed)
        }
    }

    @Test
    fun partialBuffersWaitAndJoinedFramesSplit() {
        val mask = byteArrayOf(1, 2, 3, 4)
        val a = clientFrame(0x01, "REQUEST_SYNC".toByteArray(), mask)
        val b = clientFrame(0x09, ByteArray(300) { 5 }, mask)
        // Cuts at 0, 1, 3 and one short of the end stop inside the header, the mask and the
        // payload of this 18-byte frame.
        for (cut in listOf(0, 1, 3, a.size - 1)) assertNull(WebSocketFrame.tryParseFrame(a.copyOf(cut)))
        // In the 16-bit form, a cut at 3 stops inside the length and a cut at 7 inside the mask.
        for (cut in listOf(3, 7, b.size - 1)) assertNull(WebSocketFrame.tryParseFrame(b.copyOf(cut)))
        val long = WebSocketFrame.buildFrame(0x01, ByteArray(70000))
        // Nine bytes are one short of the 10-byte header of the 64-bit form.
        assertNull(WebSocketFrame.tryParseFrame(long.copyOf(9)))
        assertNull(WebSocketFrame.tryParseFrame(long.copyOf(long.size - 1)))

        val joined = a + b
        val first = WebSocketFrame.tryParseFrame(joined)!!
        assertEquals("REQUEST_SYNC", String(first.payload))
        // The next frame starts at first.consumed, and parsing the rest yields the 300-byte
        // ping-opcode frame.
        val second = WebSocketFrame.tryParseFrame(joined.copyOfRange(first.consumed, joined.size))!!
        assertEquals(0x09.toByte(), second.opcode)
        assertArrayEquals(ByteArray(300) { 5 }, second.payload)
        assertEquals(b.size, second.consumed)
    }
}
