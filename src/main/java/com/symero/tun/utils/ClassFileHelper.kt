package com.symero.tun.utils

import android.content.Context
import com.symero.tun.download.IUnzipProgress
import java.io.File
import java.io.IOException

class ClassFileHelper(context: Context?) {

    /**
     * Copies the tree under src into dest (existing files are replaced), reporting the share of
     * bytes copied as onProgress(percent, 1). A missing src copies nothing.
     */
    @Throws(IOException::class)
    fun copyDirectory(src: File, dest: File, progress: IUnzipProgress) =
        copyDirectory(src, dest) { progress.onProgress(it, 1) }

    /** Copies the tree under src into dest, replacing files, reporting the percent of bytes copied. */
    @Throws(IOException::class)
    fun copyDirectory(src: File, dest: File, progress: (Int) -> Unit) {
        val files = if (src.exists()) src.walkTopDown().filter { it.isFile }.toList() else emptyList()
        val copier = ProgressCopier(files.sumOf { it.length() }, progress)
        for (file in files) {
            val out = File(dest, file.relativeTo(src).path)
            out.parentFile?.mkdirs()
            file.inputStream().use { copier.copy(it, out) }
        }
        copier.finish()
    }
}
