package com.symero.tun.utils

import java.io.File
import java.nio.ByteBuffer

/**
 * The IP location database (xiongmao.dat): a 4-byte big-endian index length, then the index of
 * IPv4 range ends and the text records they point to. A file that is missing or shorter than its
 * index leaves the database empty.
 */
object IP {
    private var data = ByteArray(0)
    private var indexLength = 0

    @JvmStatic
    fun load(file: File) {
        val bytes = if (file.isFile) file.readBytes() else return
        if (bytes.size < 4) return
        val length = ByteBuffer.wrap(bytes, 0, 4).int
        if (length < 1028 || length > bytes.size) return
        data = bytes
        indexLength = length
    }
}
