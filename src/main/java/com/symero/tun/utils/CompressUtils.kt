package com.symero.tun.utils

import com.symero.tun.download.IUnzipProgress
import java.io.File
import java.io.IOException
import java.io.InputStream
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
        unZip(zip, File(destDir)) { progress.onProgress(it, 0) }
    }

    /** Extracts zip into dest (an entry that would land outside it throws), reporting the percent of bytes written. */
    @Throws(IOException::class)
    fun unZip(zip: File, dest: File, progress: (Int) -> Unit) {
        val basePath = dest.canonicalPath
        ZipFile(zip).use { zipFile ->
            val entries = zipFile.entries().toList()
            val copier = ProgressCopier(entries.sumOf { maxOf(it.size, 0L) }, progress)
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
                zipFile.getInputStream(entry).use { copier.copy(it, out) }
            }
            copier.finish()
        }
    }
}

/** Copies streams into files, reporting the percent of [total] bytes written as it changes. */
internal class ProgressCopier(total: Long, private val progress: (Int) -> Unit) {
    private val total = total.coerceAtLeast(1L)
    private var done = 0L
    private var lastPercent = -1

    fun copy(input: InputStream, out: File) {
        out.outputStream().use { output ->
            val buffer = ByteArray(64 * 1024)
            var len = input.read(buffer)
            while (len > 0) {
                output.write(buffer, 0, len)
                done += len
                val percent = (done * 100 / total).toInt().coerceAtMost(100)
                if (percent != lastPercent) {
                    lastPercent = percent
                    progress(percent)
                }
                len = input.read(buffer)
            }
        }
    }

    fun finish() = progress(100)
}
