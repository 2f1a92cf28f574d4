package com.symero.tun.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtil {

    /**
     * The file behind a picked Uri: file:// paths as they are, content:// ones copied into the
     * cache directory (a content Uri has no readable path from Android 10 on). Null when the Uri
     * can't be read.
     */
    fun getFilePathByUri(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) {
            return null
        }
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) {
                name = it.getString(0)
            }
        }
        val file = File(context.cacheDir, File(name ?: (uri.lastPathSegment ?: "picked")).name)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            null
        }
    }
}
