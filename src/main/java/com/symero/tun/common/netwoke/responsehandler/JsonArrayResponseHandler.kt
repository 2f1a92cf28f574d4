/*
 * A handler for list payloads: fastjson parses the data text into elements of the subclass's type
 * argument, and the list is copied into an ArrayList for success. Parse errors become a
 * JsonParseFailedResult through jsonParseFailed.
 */
package com.symero.tun.common.netwoke.responsehandler

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.ProcessResult
import com.symero.tun.common.netwoke.result.SucceedResult

/**
 * Reads data as a JSON array of T (the subclass's type argument).
 */
abstract class JsonArrayResponseHandler<T> : AbstractJsonResponseHandler() {

    abstract fun success(response: ArrayList<T>)

    @Suppress("UNCHECKED_CAST")
    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val data = processResult.rootObject?.data
        return try {
            val list = JSON.parseArray(data, typeArgument(JsonArrayResponseHandler::class.java) as Class<T>)
                ?: throw JSONException("no data: " + processResult.content)
            // The copy gives success the ArrayList type it declares.
            SucceedResult().apply { this.data = ArrayList(list) }
        } catch (e: JSONException) {
            jsonParseFailed(processResult, e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun postProcess(result: IResult) {
        if (result.type() == 0) {
            success((result as SucceedResult).data as ArrayList<T>)
            end()
        } else {
            super.postProcess(result)
        }
    }
}
