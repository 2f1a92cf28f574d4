package com.symero.tun.utils

import com.symero.tun.download.IUnzipProgress
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class CompressUtils {

    /**
     * Extracts zip into destDir, reporting the share of bytes written as onProgress(percent, 0).
     * Only unencrypted archives are read: a non-empty password throws.
     */
    @Throws(IOException::class)
    fun unZip(zip: File, destDir: String, password: String, progress: IUnzipProgress) {
        if (password.isNotEmpty()) {
            throw IOException("encrypted archives are not supported")
        }
        val dest = File(destDir)
        val basePath = dest.canonicalPath
        ZipFile(zip).use { zipFile ->
            val entries = zipFile.entries().toList()
            val total = entries.sumOf { maxOf(it.size, 0L) }.coerceAtLeast(1L)
            var done = 0L
            var lastPercent = -1
            for (entry in entries) {
                val out = File(dest, entry.name.replace('\\', '/'))
                if (!out.canonicalPath.startsWith(basePath + File.separator) && out.canonicalPath != basePath) {
                    throw IOException("entry outside the destination: " + entry.name)
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                    continue
                }
                out.parentFile?.mkdirs()
                zipFile.getInputStream(entry).use { input ->
                    out.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var len = input.read(buffer)
                        while (len > 0) {
                            output.write(buffer, 0, len)
                            done += len
                            val percent = (done * 100 / total).toInt().coerceAtMost(100)
                            if (percent != lastPercent) {
                                lastPercent = percent
                                progress.onProgress(percent, 0)
                            }
                            len = input.read(buffer)
                        }
                    }
                }
            }
        }
        progress.onProgress(100, 0)
    }
}
