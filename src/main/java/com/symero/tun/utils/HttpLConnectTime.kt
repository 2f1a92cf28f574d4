/*
 * Times one HTTPS request to a fixed endpoint and stores the elapsed milliseconds in pingValue.
 * testConnection cancels any earlier test and opens a connection without redirects or caches. It
 * then times the status-code read in a coroutine on the main dispatcher. Any response code, error
 * codes included, updates the value; only an IOException keeps the earlier one. invalidate cancels
 * a pending test.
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

object HttpLConnectTime {

    /**
     * Kept so a later testConnection or invalidate can cancel the running test.
     */
    private var running: Job? = null

    var pingValue: Long = 0

    @Throws(IOException::class)
    fun testConnection() {
        cancelTest()
        val destination = URL("https", "dnet.mb.qq.com", "/rsp204")
        val connection = destination.openConnection() as HttpURLConnection
        connection.setRequestProperty("Connection", "close")
        connection.instanceFollowRedirects = false
        connection.useCaches = false
        running = GlobalScope.launch(Dispatchers.Main.immediate) {
            connection.useCancellable {
                try {
                    val requestStart = System.currentTimeMillis()
                    // The code is discarded; reading it sends the request and waits for the status
                    // line, which is what the two timestamps bracket.
                    responseCode
                    val requestEnd = System.currentTimeMillis()
                    pingValue = requestEnd - requestStart

                    println("uuu=======222222-------${pingValue}")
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

    private fun getResponseLength(urlConnection: URLConnection): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) urlConnection.contentLengthLong else urlConnection.contentLength.toLong()
    }
}
