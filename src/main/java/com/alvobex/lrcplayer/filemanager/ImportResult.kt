/*
 * Holds one import's outcome as imported files plus failed URIs with reason strings, and derives
 * summary flags from the two lists.
 */
package com.alvobex.lrcplayer.filemanager

import android.net.Uri
import java.io.File

/**
 * 一次导入操作的结果：成功 + 失败列表。
 */
data class ImportResult(
    val success: List<File>,
    val failures: List<Pair<Uri, String>>
) {
    val isAllSuccess: Boolean get() = failures.isEmpty() && success.isNotEmpty()
    /**
     * With both lists non-empty, isAllSuccess and isAllFailed are both false.
     */
    val isAllFailed: Boolean get() = failures.isNotEmpty() && success.isEmpty()
    val isEmpty: Boolean get() = success.isEmpty() && failures.isEmpty()

    /** 取第一条失败的 reason。 */
    val firstFailureReason: String? get() = failures.firstOrNull()?.second
}
