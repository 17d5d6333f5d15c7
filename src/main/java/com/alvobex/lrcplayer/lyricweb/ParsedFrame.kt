/*
 * Holds one decoded WebSocket frame, where consumed is how many buffer bytes it took. equals and
 * hashCode compare the payload by content, since arrays otherwise compare by identity.
 */
package com.alvobex.lrcplayer.lyricweb

/**
 * 解析一条 WS 帧的结果。
 */
data class ParsedFrame(
    val opcode: Byte,
    val payload: ByteArray,
    val consumed: Int
) {
    // payload 按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParsedFrame) return false
        return opcode == other.opcode && consumed == other.consumed && payload.contentEquals(other.payload)
    }

    override fun hashCode(): Int = (opcode * 31 + payload.contentHashCode()) * 31 + consumed
}
