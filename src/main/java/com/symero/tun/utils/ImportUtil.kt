package com.symero.tun.utils

import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.text.Charsets

object ImportUtil {
    private const val BUFFER_SIZE = 4096 * 8

    @Throws(IOException::class)
    fun makeTwoTool(input: InputStream, output: OutputStream) {
        val tmp = ByteArray(BUFFER_SIZE)
        var t = input.read(tmp)
        while (t >= 0) {
            output.write(tmp, 0, t)
            t = input.read(tmp)
        }
    }

    @Throws(IOException::class)
    fun sendLocalRule(input: InputStream): String {
        val builder = StringBuilder()
        val tmp = ByteArray(BUFFER_SIZE)
        var t = input.read(tmp)
        while (t >= 0) {
            // Each chunk is decoded as UTF-8 on its own.
            builder.append(String(tmp, 0, t, Charsets.UTF_8))
            t = input.read(tmp)
        }
        return builder.toString()
    }
    @Throws(IOException::class)
    fun resiveLocalRule(file: String, content: String) {
        // Any existing file is overwritten, and use closes the writer even if write throws.
        FileWriter(file).use { out -> out.write(content) }
    }
}
