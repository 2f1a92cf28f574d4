/*
 * Serves as a base response handler that leaves parsing to subclasses. It dispatches result types
 * 0 to 2 and supplies shared failure handling. Each failure handler calls the failed() hook,
 * returns early if the hook marked the result handled, and otherwise logs, shows a toast and marks
 * the result handled. Every toast goes through shortToast, which showToast() can turn off.
 */
package com.symero.tun.common.netwoke.responsehandler

import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.NetworkFailedResult
import com.symero.tun.common.netwoke.result.StatusCodeFailedResult
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.utils.ToastUtil
import okhttp3.Call
import okhttp3.Response

/**
 * 处理的数据不确定时的响应处理器
 * 通过重写[.preProcess]方法对数据进行解析，然后通过[.postProcess]对处理结果进行处理.
 */
abstract class AbstractResponseHandler : ResponseHandler() {

    //控制是否显示提示消息
    open fun showToast(): Boolean {
        // Returning false suppresses every toast from these handlers, while the logging still
        // happens.
        return true
    }

    abstract override fun preProcess(call: Call, response: Response): IResult

    override fun postProcess(result: IResult) {
        when (result.type()) {
            // Type 0 has no default action here. An unknown type throws, so end() is skipped.
            0 -> {

            }
            1 -> statusCodeFailed(result as StatusCodeFailedResult)
            2 -> networkFailed(result as NetworkFailedResult)
            else -> throw RuntimeException("unknown ProcessResult: " + result.type())
        }
        end()
    }

    /**
     * This hook is empty by default. It runs before any default handling, and setting isHandled
     * inside it skips the log and the toast.
     */
    protected open fun failed(r: FailedResult?) {
    }

    protected fun networkFailed(r: NetworkFailedResult) {
        failed(r)
        if (r.isHandled)
            return
        LogUtils.e(TAG + " - " + r.url)
        LogUtils.e(TAG + " - 无法连接到服务器：" + r.exception)
        shortToast("无法连接到服务器，请稍候重试")
        r.setIsHandled(true)
    }

    protected fun statusCodeFailed(r: StatusCodeFailedResult) {
        failed(r)
        if (r.isHandled)
            return
        LogUtils.e(TAG + " - " + r.url)
        LogUtils.e(TAG + " - 服务器异常：" + r.code)
        shortToast("服务器异常，请稍候重试")
        r.setIsHandled(true)
    }

    fun shortToast(toast: String?) {
        if (showToast())
            ToastUtil.shortToast(toast!!)
    }

    companion object {
        const val TAG = "ResponseHandler"
    }
}
