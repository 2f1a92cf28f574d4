/*
 * Turns byte counts and progress pairs into short size strings and whole percentages.
 */
package com.symero.tun.xputils.unit

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

object FormatUtils {
    //转化文件大小
    fun formatFileLength(sizeBytes: Long): String {
        val unit = arrayOf("B", "KB", "MB", "GB", "TB", "EB")
        var formatedLen: Double = sizeBytes.toDouble()
        if (formatedLen <= 0) {
            return "0B"
        }
        // Counts powers of 1024: 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so 1, printed as
        // "1.5 KB".
        val digitGroups = (log10(sizeBytes.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#.##").format(
            formatedLen / 1024.0.pow(digitGroups.toDouble())
        ) + " " + unit[digitGroups]
    }

    fun formatPercent(progress: Long, count: Long):Int{
        // Progress above count gives 0; otherwise 50 of 200 gives 25, truncated toward zero.
        return if (count < progress){
            0
        }else{
            ((progress * 1.0f / count) * 100f).toInt()
        }
    }
}
