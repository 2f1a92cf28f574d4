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
        val total = files.sumOf { it.length() }.coerceAtLeast(1L)
        var done = 0L
        var lastPercent = -1
        for (file in files) {
            val out = File(dest, file.relativeTo(src).path)
            out.parentFile?.mkdirs()
            file.inputStream().use { input ->
                out.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var len = input.read(buffer)
                    while (len > 0) {
                        output.write(buffer, 0, len)
                        done += len
                        val percent = (done * 100 / total).toInt().coerceAtMost(100)
                        if (percent != lastPercent) {
                            lastPercent = percent
                            progress.onProgress(percent, 1)
                        }
                        len = input.read(buffer)
                    }
                }
            }
        }
        progress.onProgress(100, 1)
    }
}
