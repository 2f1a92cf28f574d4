/*
 * Measures how long one HTTPS request to a fixed connectivity-check endpoint takes, and keeps the
 * result in pingValue. testConnection cancels any earlier test and builds a connection with no
 * redirects or caches. It then launches a coroutine on the main dispatcher that times reading the
 * status code. Only a 204, or a 200 with zero content length, updates pingValue; an IOException
 * keeps the previous value. invalidate cancels a pending test.
 */
package com.symero.tun.utils

import android.os.Build
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object HttpBConnectTime {

    /**
     * Holds the launched test so that a new test or invalidate can cancel it.
     */
    private var running: Job? = null

    /**
     * Milliseconds of the last accepted measurement; stays 0 until one is accepted.
     */
    var pingValue: Long = 0

    @Throws(IOException::class)
    fun testConnection() {
        cancelTest()
        val destination = URL("https", "connectivitycheck.cbg-app.huawei.com", "/generate_204")
        val connection = destination.openConnection() as HttpURLConnection
        connection.setRequestProperty("Connection", "close")
        connection.instanceFollowRedirects = false
        connection.useCaches = false
        running = GlobalScope.launch(Dispatchers.Main.immediate) {
            connection.useCancellable {
                try {
                    val requestStart = System.currentTimeMillis()
                    // Reading responseCode sends the request and waits for the status line, so the
                    // two timestamps bracket that round trip.
                    val responseCode = responseCode
                    val requestEnd = System.currentTimeMillis()
                    // && binds before ||, so a 200 counts only when the length is exactly 0; a 200
                    // with length 15, or an unknown length of -1, leaves pingValue unchanged.
                    if (responseCode == 204 || responseCode == 200 && getResponseLength(connection) == 0.toLong()) {
                        pingValue = requestEnd - requestStart
                        println("uuu=======111111-------${pingValue}")
                    }
                } catch (e: IOException) {
                } finally {
                    disconnect()
                }
            }
        }
    }

    private fun cancelTest() {
        running?.cancel()
        running = null
    }

    fun invalidate() {
        cancelTest()
    }

    internal fun getResponseLength(urlConnection: URLConnection): Long {
        // contentLengthLong exists from API 24; older devices get the Int value widened, still -1
        // when the length is unknown.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) urlConnection.contentLengthLong else urlConnection.contentLength.toLong()
    }
}
