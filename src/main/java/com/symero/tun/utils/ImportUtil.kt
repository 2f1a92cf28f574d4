/*
 * Stream helpers: copy moves bytes from one stream to another, sendLocalRule reads a whole stream
 * into a UTF-8 string, and resiveLocalRule writes a string to a file. copy and sendLocalRule leave
 * the streams they are given open.
 */
package com.symero.tun.utils

import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.text.Charsets

object ImportUtil {
    /**
     * 32768-byte chunk used by both read loops.
     */
    private const val BUFFER_SIZE = 4096 * 8

    @Throws(IOException::class)
    fun copy(input: InputStream, output: OutputStream) {
        val tmp = ByteArray(BUFFER_SIZE)
        var t = input.read(tmp)
        // read returns -1 only at end of stream, so each chunk is written before the next read.
        while (t >= 0) {
            output.write(tmp, 0, t)
            t = input.read(tmp)
        }
    }

    @Throws(IOException::class)
    fun sendLocalRule(input: InputStream): String {
        val builder = java.io.ByteArrayOutputStream()
        val tmp = ByteArray(BUFFER_SIZE)
        var t = input.read(tmp)
        while (t >= 0) {
            // The bytes are decoded as UTF-8 once all are read, so no character is split.
            builder.write(tmp, 0, t)
            t = input.read(tmp)
        }
        return builder.toString(Charsets.UTF_8.name())
    }
    @Throws(IOException::class)
    fun resiveLocalRule(file: String, content: String) {
        // FileWriter replaces any existing content and uses the platform default charset; use
        // closes the writer even if write throws.
        FileWriter(file).use { out -> out.write(content) }
    }
}
