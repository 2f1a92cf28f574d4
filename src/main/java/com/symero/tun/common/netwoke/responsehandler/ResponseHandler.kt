package com.symero.tun.common.netwoke.responsehandler

import com.symero.tun.common.netwoke.result.IResult
import okhttp3.Call
import okhttp3.Response

/**
 * 数据返回时的回调接口
 */
abstract class ResponseHandler {
    /**
     * 预处理请求结果，比如：解析Json
     *
     * @param call     call
     * @param response 请求的响应
     * @return [IResult]
     */
    abstract fun preProcess(call: Call, response: Response): IResult

    /**
     * 对[.preProcess]的处理结果进行处理
     *
     * @param result [.preProcess]的处理结果
     */
    abstract fun postProcess(result: IResult)

    /**
     * 在请求前调用
     */
    open fun begin() {}

    /**
     * 在请求结束，即[.postProcess]完成后调用，适合结束做一些最后的动作
     */
    open fun end() {}
}
