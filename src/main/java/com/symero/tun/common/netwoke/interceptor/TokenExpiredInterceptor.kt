package com.symero.tun.common.netwoke.interceptor

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.symero.tun.common.netwoke.HttpConfig
import com.symero.tun.common.netwoke.responsehandler.IErrNoHandler
import com.symero.tun.common.utils.AESUtils
import com.symero.tun.model.UserLoginInfo
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the listeners, on the main thread, when an answer's body carries code [TOKEN_EXPIRED_CODE]
 * (the token sent is no longer valid): once per logged-in user, however many answers say so. The
 * response goes on to its handler, which then shows no message of its own for that code.
 */
class TokenExpiredInterceptor : Interceptor, IErrNoHandler {

    fun interface TokenExpiredListener {
        fun onTokenExpired()
    }

    private val listeners = CopyOnWriteArrayList<TokenExpiredListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: TokenExpiredListener?) {
        if (listener != null) listeners.add(listener)
        HttpConfig.errNoHandler = this
    }

    /** The listeners tell of an expiry; the answers' own message would repeat it. */
    override fun onErrNo(errNo: Int, errMsg: String?, url: String?) = errNo == TOKEN_EXPIRED_CODE

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful && listeners.isNotEmpty()) {
            try {
                var body = response.peekBody(Long.MAX_VALUE).string()
                if (response.request().url().toString().contains("/v4/")) {
                    body = AESUtils.decrypt(body)
                }
                if (JSONObject.parseObject(body)?.getIntValue("code") == TOKEN_EXPIRED_CODE) {
                    // the first expiry logs the user out; later answers find no user to tell of
                    mainHandler.post { if (UserLoginInfo.getCurrent() != null) listeners.forEach { it.onTokenExpired() } }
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
