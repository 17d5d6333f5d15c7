/*
 * Encodes and decodes single WebSocket frames by hand. buildFrame writes final, unmasked frames in
 * server-to-client form. tryParseFrame decodes the frame at the start of a buffer, unmasking
 * client payloads, and returns null until the whole frame is present.
 */
package com.alvobex.lrcplayer.lyricweb

import java.io.ByteArrayOutputStream

/**
 * WS 帧构建/解析。不依赖任何 WS 库。
 */
object WebSocketFrame {

    /** 构建一条帧（FIN 置位） */
    fun buildFrame(opcode: Byte, payload: ByteArray): ByteArray {
        val header = ByteArrayOutputStream(payload.size + 10)
        // This is the FIN bit plus the low four opcode bits; e.g. opcode 0x01 gives 0x81.
        val firstByte = (0x80 or (opcode.toInt() and 0x0F)).toByte()
        header.write(firstByte.toInt())

        val len = payload.size
        // Lengths under 126 fit in the second byte; e.g. 200 bytes give 126, 0x00, 0xC8, and
        // lengths above 65535 use 127 plus an 8-byte big-endian length.
        when {
            len < 126 -> header.write(len)
            len <= 65535 -> {
                header.write(126)
                header.write((len shr 8) and 0xFF)
                header.write(len and 0xFF)
            }
            else -> {
                header.write(127)
                for (i in 7 downTo 0) {
                    header.write((len.toLong() shr (i * 8)).toInt() and 0xFF)
                }
            }
        }

        // Server->Client：不掩码
        header.write(payload)
        return header.toByteArray()
    }

    /** 尝试解析一条帧，返回 (opcode, payload, consumedBytes) 或 null */
    fun tryParseFrame(buffer: ByteArray): ParsedFrame? {
        if (buffer.size < 2) return null

        val opcode = (buffer[0].toInt() and 0x0F).toByte()
        val masked = (buffer[1].toInt() and 0x80) != 0
        // The low seven bits are the length itself, or 126 or 127 to mark a 16-bit or 64-bit
        // extended length.
        var payloadLen = (buffer[1].toInt() and 0x7F)
        var offset = 2

        if (payloadLen == 126) {
            if (buffer.size < 4) return null
            payloadLen = ((buffer[2].toInt() and 0xFF) shl 8) or (buffer[3].toInt() and 0xFF)
            offset = 4
        } else if (payloadLen == 127) {
            if (buffer.size < 10) return null
            var len = 0L
            for (i in 2..9) {
                len = (len shl 8) or (buffer[i].toInt() and 0xFF).toLong()
            }
            require(len in 0..Int.MAX_VALUE.toLong()) { "invalid frame length" }
            payloadLen = len.toInt()
            offset = 10
        }

        val maskKey = if (masked) {
            // The size is checked as a Long so that offset plus a length near Int.MAX_VALUE cannot
            // overflow.
            if (buffer.size.toLong() < offset.toLong() + 4 + payloadLen) return null
            ByteArray(4).also { System.arraycopy(buffer, offset, it, 0, 4) }.also { offset += 4 }
        } else {
            if (buffer.size.toLong() < offset.toLong() + payloadLen) return null
            null
        }

        val payload = ByteArray(payloadLen).also { System.arraycopy(buffer, offset, it, 0, payloadLen) }
        if (masked) {
            for (i in payload.indices) {
                // Each payload byte is XORed with mask byte i mod 4.
                payload[i] = (payload[i].toInt() xor maskKey!![i % 4].toInt()).toByte()
            }
        }

        // For example, a masked 5-byte payload consumes 2 header bytes + 4 mask bytes + 5 = 11.
        return ParsedFrame(opcode, payload, offset + payloadLen)
    }
}
