package com.symero.tun.utils

import java.io.File

/**
 * The IP location database (xiongmao.dat): one IPv4 range a line, "first<TAB>last<TAB>place".
 * load() reads it into memory; a missing file leaves the database empty.
 */
object IP {
    private class Range(val first: Long, val last: Long, val place: String)

    private var ranges = emptyList<Range>()

    private fun toLong(ip: String): Long? {
        val parts = ip.split(".").map { it.toIntOrNull() ?: return null }
        if (parts.size != 4 || parts.any { it !in 0..255 }) return null
        return parts.fold(0L) { value, part -> value shl 8 or part.toLong() }
    }

    @JvmStatic
    fun load(file: File) {
        if (!file.isFile) return
        ranges = file.readLines().mapNotNull { line ->
            val fields = line.split("\t")
            if (fields.size < 3) return@mapNotNull null
            val first = toLong(fields[0]) ?: return@mapNotNull null
            val last = toLong(fields[1]) ?: return@mapNotNull null
            Range(first, last, fields[2])
        }
    }
}
