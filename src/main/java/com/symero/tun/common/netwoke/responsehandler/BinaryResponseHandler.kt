/*
 * Reads a whole response body as bytes and hands it to success(). A non-2xx status yields a
 * StatusCodeFailedResult that carries only the URL. An IOException during the read becomes a
 * NetworkFailedResult. For type 0, postProcess calls success() and then end(). All other types go
 * to the base dispatch, which calls end() itself.
 */
package com.symero.tun.common.netwoke.responsehandler

import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.NetworkFailedResult
import com.symero.tun.common.netwoke.result.StatusCodeFailedResult
import com.symero.tun.common.netwoke.result.SucceedResult
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/**
 * 处理的数据是二进制文件(byte[])时的响应处理器
 */
abstract class BinaryResponseHandler : AbstractResponseHandler() {

    override fun preProcess(call: Call, response: Response): IResult {
        val url = call.request().url.toString()
        if (!response.isSuccessful) {
            val result = StatusCodeFailedResult()
            result.url = url
            return result
        }
        val result = SucceedResult()
        try {
            // bytes() loads the entire body into memory at once.
            result.data = response.body!!.bytes()
        } catch (e: IOException) {
            e.printStackTrace()
            val networkResult = NetworkFailedResult()
            networkResult.exception = e
            networkResult.url = url
            return networkResult
        }

        return result
    }

    override fun postProcess(result: IResult) {
        when (result.type()) {
            0 -> {
                // This cast relies on preProcess storing a ByteArray in data for type 0.
                success((result as SucceedResult).data as ByteArray)
                end()
            }
            else -> super.postProcess(result)
        }

    }

    abstract fun success(data: ByteArray)
}
