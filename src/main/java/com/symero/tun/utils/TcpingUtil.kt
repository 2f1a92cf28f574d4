/*
 * Measures whether a host and port accept TCP connections by timing socket connects: tcpingInt
 * calls socketConnectTime twice and combines the two results into one PingResult.
 */
package com.symero.tun.utils

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException

object TcpingUtil {

    fun tcpingInt(url: String, port: Int): PingResult {
        // ping 2次
        var count = 0
        var lost = 0
        // TCP连接
        var maxPacketDuration = -1L
        do {
            count++
            val time = socketConnectTime(url, port)
            // -1 means connect problem
            if (time != -1L) {
                // Keeps the shorter of the successful times, e.g. 80 then 50 gives 50.
                if (maxPacketDuration == -1L || time < maxPacketDuration) {
                    maxPacketDuration = time
                }
            } else {
                lost++
            }
        } while (count < 2)
        // Both attempts failed. Otherwise the third argument is the lost count, 0 or 1, e.g. times
        // 120 and -1 give (true, 120, 1).
        if (lost == 2) {
            return PingResult(false, -1, 100)
        }
        return PingResult(true, maxPacketDuration.toInt(), lost)
    }

    /**
     * socket连接返回连接时间
     */
    fun socketConnectTime(url: String, port: Int): Long {
        try {
            // Wall-clock time measured around connect; any exception, including the 1000 ms
            // timeout, yields -1.
            val start = System.currentTimeMillis()
            val s = Socket()
            s.connect(InetSocketAddress(url, port), 1000) // blocks until connected or for at most 1 s
            val end = System.currentTimeMillis()
            s.close()
            return end - start
        } catch (e: UnknownHostException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1L
    }
}
