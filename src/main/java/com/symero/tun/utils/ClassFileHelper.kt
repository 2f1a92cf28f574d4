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
    fun copyDirectory(src: File, dest: File, progress: IUnzipProgress) {
        val files = if (src.exists()) src.walkTopDown().filter { it.isFile }.toList() else emptyList()
        val copier = ProgressCopier(files.sumOf { it.length() }, 1, progress)
        for (file in files) {
            val out = File(dest, file.relativeTo(src).path)
            out.parentFile?.mkdirs()
            file.inputStream().use { copier.copy(it, out) }
        }
        copier.finish()
    }
}
