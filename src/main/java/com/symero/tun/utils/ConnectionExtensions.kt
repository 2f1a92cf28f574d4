package com.symero.tun.utils

import java.net.HttpURLConnection
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs the blocking block on the IO dispatcher; cancelling the caller disconnects the connection,
 * which ends a read or connect still in progress.
 */
suspend fun <T> HttpURLConnection.useCancellable(block: suspend HttpURLConnection.() -> T): T = coroutineScope {
    val connection = this@useCancellable
    suspendCancellableCoroutine { cont ->
        val job = launch(Dispatchers.IO) {
            try {
                cont.resume(connection.block())
            } catch (e: Throwable) {
                cont.resumeWithException(e)
            }
        }
        cont.invokeOnCancellation {
            connection.disconnect()
            job.cancel()
        }
    }
}
