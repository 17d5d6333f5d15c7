/*
 * Remote display kinds stored by ordinal; fromInt maps unknown indexes to Text.
 */
package com.alvobex.lrcplayer.context

enum class RemoteDisplayType {
    Text,
    Image,
    Video,
    ;

    companion object {
        fun fromInt(value: Int): RemoteDisplayType =
            entries.getOrElse(value) { Text }
    }
}
