package com.symero.tun.common.utils

import android.content.Context
import com.symero.tun.httpagent.HttpURLConstant
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

object IPUtils {

    /**
     * The device's public address as the API host sees it (GET HOST_URL + "ip", plain text).
     * Blocking: call it off the main thread. Returns "" when the lookup fails.
     */
    fun getNetIP(context: Context): String {
        val request = Request.Builder().url(HttpURLConstant.HOST_URL + "ip").build()
        return try {
            OkHttpClient().newCall(request).execute().use {
                if (it.isSuccessful) it.body()?.string()?.trim() ?: "" else ""
            }
        } catch (e: IOException) {
            ""
        }
    }
}
