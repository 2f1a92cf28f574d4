/*
 * Turns a byte rate into text with the largest unit it reaches, using 1024 steps and two decimals
 * above bytes.
 */
package com.symero.tun.common.utils

import java.util.Locale

object TrafficMonitor {

    /**
     * Bytes per second as text, e.g. 1536 -> "1.50KB/s".
     */
    fun formatTraffic(bytesPerSecond: Long): String {
        return when {
            bytesPerSecond < 1024 -> "${bytesPerSecond}B/s"
            bytesPerSecond < 1024 * 1024 -> String.format(Locale.US, "%.2fKB/s", bytesPerSecond / 1024.0)
            // Locale.US keeps a dot as the decimal separator. Example: 1048576 is not below 1024 *
            // 1024, so it gives "1.00MB/s".
            bytesPerSecond < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2fMB/s", bytesPerSecond / (1024.0 * 1024))
            else -> String.format(Locale.US, "%.2fGB/s", bytesPerSecond / (1024.0 * 1024 * 1024))
        }
    }
}
