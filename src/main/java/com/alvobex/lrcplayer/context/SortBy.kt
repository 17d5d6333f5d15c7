/*
 * Sort options stored by ordinal; fromInt falls back to ModificationDate.
 */
package com.alvobex.lrcplayer.context

enum class SortBy {
    ModificationDate,
    FileName,
    ;

    companion object {
        fun fromInt(value: Int): SortBy = entries.getOrElse(value) { ModificationDate }
    }
}
