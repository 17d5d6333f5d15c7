/*
 * Builds an ACTION_SEND intent carrying a FileProvider content URI for a local file, then opens it
 * through the system chooser. The receiving app reads the file through that URI and the granted
 * read permission, not through a file path.
 */
package com.alvobex.lrcplayer.views.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens the system share sheet for a local file, exposed through the app's FileProvider
 * (authority "<packageName>.fileprovider", paths in res/xml/file_paths.xml).
 */
object ShareSheet {
    fun shareFile(
        context: Context,
        file: File,
        mime: String,
        title: String,
        subject: String? = null,
    ) {
        // getUriForFile throws IllegalArgumentException for a file outside the paths the provider
        // is configured with.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            if (subject != null) putExtra(Intent.EXTRA_SUBJECT, subject)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(send, title)
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
