/*
 * Turns an OkHttp response whose body is JSON into a typed result object, and then routes that
 * result to the matching default handling. preProcess stops at the first failure it finds: a
 * non-2xx status, a failed body read, a parse error, a null parse or a code other than 200. Only a
 * code of 200 reaches the subclass's handleProcessResult. postProcess then switches on
 * result.type(). Each failure handler calls the failed() hook first, then logs, shows a toast and
 * marks the result handled, and end() runs after every known type.
 */
package com.symero.tun.common.netwoke.responsehandler

import android.text.TextUtils
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.symero.tun.common.netwoke.HttpConfig
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.JsonParseFailedResult
import com.symero.tun.common.netwoke.result.NetworkFailedResult
import com.symero.tun.common.netwoke.result.ProcessResult
import com.symero.tun.common.netwoke.result.StatusCodeFailedResult
import com.symero.tun.common.utils.AESUtils
import com.symero.tun.common.utils.LogUtils
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/**
 * 处理的数据是Json时的响应处理器
 */
abstract class AbstractJsonResponseHandler : AbstractResponseHandler() {

    override fun preProcess(call: Call, response: Response): IResult {
        val url = call.request().url.toString()
        // A non-2xx response is reported here, before its body is read, and the result carries the
        // HTTP code and message.
        if (!response.isSuccessful) {
            val result = StatusCodeFailedResult()
            result.url = url
            result.code = response.code
            result.message = response.message
            return result
        }
        var responseBody = ""
        try {
            // The body is read once as a string. If the read or the decryption throws IOException,
            // the result is a JsonParseFailedResult whose content is whatever was assigned so far,
            // for example "" when the read itself failed.
            responseBody = response.body!!.string()
            // "/v4/" 接口返回的是加密数据
            if (url.contains("/v4/")) {
                responseBody = AESUtils.decrypt(responseBody)
            }
        } catch (e: IOException) {
            val result = JsonParseFailedResult()
            result.url = url
            result.content = responseBody
            result.exception = e
            return result
        }

        LogUtils.i("$TAG - $url")
        LogUtils.i("$TAG - ResponseBody：$responseBody")

        var jsonObject: RootObject?
        try {
            // A parser exception and a null parse result are kept as separate branches, but both
            // produce a JsonParseFailedResult.
            jsonObject = JSONObject.parseObject(
                    responseBody, RootObject::class.java)
        } catch (e: JSONException) {
            val result = JsonParseFailedResult().apply {
                this.url = url
                this.content = responseBody
                this.exception = e
            }
            return result
        }

        if (jsonObject == null) {
            val result = JsonParseFailedResult().apply {
                this.url = url
                this.content = responseBody
                this.exception = JSONException(
                        "cant parse string to RootObject: " + responseBody)
            }
            return result
        }

        // Any code other than 200, such as 401, becomes an ErrNoFailedResult. Its errMsg uses msg
        // when that is non-empty and falls back to errmsg, and its data is never null.
        if (jsonObject!!.code != 200) {
            val result = ErrNoFailedResult().apply {
                this.url = url
                this.errNo = jsonObject!!.code
                this.errMsg = if (!TextUtils.isEmpty(jsonObject!!.msg))
                    jsonObject!!.msg
                else
                    jsonObject!!.errmsg
                this.data = if (!TextUtils.isEmpty(jsonObject!!.data)) jsonObject!!.data else ""
            }
            return result
        }
        val result = ProcessResult().apply {
            this.url = url
            this.content = responseBody
            this.rootObject = jsonObject
        }
        // The subclass decides which result is returned for a parsed 200 response, and postProcess
        // then dispatches on that result's type.
        return handleProcessResult(result)
    }

    override fun postProcess(result: IResult) {
        // This extends the base dispatch with types 3 and 4. An unrecognised type throws before
        // end() is reached.
        when (result.type()) {
            0 -> {

            }
            1 -> statusCodeFailed(result as StatusCodeFailedResult)
            2 -> networkFailed(result as NetworkFailedResult)
            3 -> jsonParseFailed(result as JsonParseFailedResult)
            4 -> errNoFailed(result as ErrNoFailedResult)
            else -> throw RuntimeException("unknown ProcessResult: " + result.type())
        }
        end()
    }

    protected abstract fun handleProcessResult(processResult: ProcessResult): IResult

    /**
     * The handling stops at the first step that consumes the error. The steps are the failed()
     * hook marking the result handled, then the global HttpConfig.errNoHandler returning true.
     * Otherwise the error is logged and errMsg is shown, or "系统错误" when errMsg is empty.
     */
    protected open fun errNoFailed(r: ErrNoFailedResult?) {
        failed(r)
        if (r!!.isHandled)
            return
        if (HttpConfig.errNoHandler != null) {
            //返回失败时的处理
            if (HttpConfig.errNoHandler!!.onErrNo(r.errNo, r.errMsg, r.url)) {
                return
            }
        }
        LogUtils.e(TAG + " - " + r.url)
        LogUtils.e(TAG + " - 服务器异常：" + r.errNo)
        if (!TextUtils.isEmpty(r.errMsg)) {
            shortToast(r.errMsg)
        } else {
            shortToast("系统错误")
        }
        // The result is marked handled only when the default log and toast were reached.
        r.setIsHandled(true)
    }

    /**
     * The flow matches networkFailed: the hook runs first, and the generic data-error toast
     * appears only if the hook left the result unhandled.
     */
    protected fun jsonParseFailed(r: JsonParseFailedResult) {
        failed(r)
        if (r.isHandled)
            return
        LogUtils.e(TAG + " - " + r.url)
        LogUtils.e(TAG + " - 解析Json出错：" + r.exception)
        shortToast("数据异常，请稍候重试")
        r.setIsHandled(true)
    }

    companion object {

        const val TAG = "ResponseHandler"
    }
}
