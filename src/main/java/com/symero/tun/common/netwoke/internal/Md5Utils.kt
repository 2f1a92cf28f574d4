/*
 * Computes a file's MD5 by streaming it in 8192-byte chunks, so the file is never held in memory
 * as a whole.
 */
package com.symero.tun.common.netwoke.internal

import java.io.File
import java.security.MessageDigest

object Md5Utils {

    /**
     * 32 lowercase hex digits of the file's MD5.
     */
    fun getFileMD5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var len = input.read(buffer)
            while (len > 0) {
                digest.update(buffer, 0, len)
                len = input.read(buffer)
            }
        }
        // %02x pads each byte to two digits, so 0x0a gives "0a"; negative bytes print as their
        // unsigned value.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
