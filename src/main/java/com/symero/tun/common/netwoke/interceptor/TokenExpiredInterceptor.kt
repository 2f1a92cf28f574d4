package com.symero.tun.common.netwoke.interceptor

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.symero.tun.common.utils.AESUtils
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the listeners, on the main thread, when an answer's body carries code [TOKEN_EXPIRED_CODE]
 * (the token sent is no longer valid). The response goes on unchanged to its handler.
 */
class TokenExpiredInterceptor : Interceptor {

    fun interface TokenExpiredListener {
        fun onTokenExpired()
    }

    private val listeners = CopyOnWriteArrayList<TokenExpiredListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: TokenExpiredListener?) {
        if (listener != null) listeners.add(listener)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful && listeners.isNotEmpty()) {
            try {
                var body = response.peekBody(Long.MAX_VALUE).string()
                if (response.request().url().toString().contains("/v4/")) {
                    body = AESUtils.decrypt(body)
                }
                if (JSONObject.parseObject(body)?.getIntValue("code") == TOKEN_EXPIRED_CODE) {
                    mainHandler.post { listeners.forEach { it.onTokenExpired() } }
                }
            } catch (e: Exception) {
                // not an envelope: the response handler reports it
            }
        }
        return response
    }

    companion object {
        const val TOKEN_EXPIRED_CODE = 401
    }
}
