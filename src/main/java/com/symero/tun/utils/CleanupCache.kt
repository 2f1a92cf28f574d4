package com.symero.tun.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

object CleanupCache {

    /**
     * Empties the internal and external caches, the files directory and the given directories;
     * preferences and databases are kept.
     */
    fun cleanApplicationDataNoSP(context: Context, vararg filePaths: String) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
        deleteContents(context.filesDir)
        for (path in filePaths) {
            deleteContents(File(path))
        }
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Total size in bytes of the files under dir (0 for a missing dir).
     */
    fun getDirSize(dir: File?): Double {
        if (dir == null || !dir.exists()) return 0.0
        return dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }.toDouble()
    }

    /**
     * Bytes as text with two decimals: "0KB", "512.00KB", "1.50MB", "2.00GB", "1.00TB".
     */
    fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0KB"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return format(kiloByte) + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return format(megaByte) + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return format(gigaByte) + "GB"
        }
        return format(teraBytes) + "TB"
    }

    private fun format(value: Double): String =
        BigDecimal(value.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
}
