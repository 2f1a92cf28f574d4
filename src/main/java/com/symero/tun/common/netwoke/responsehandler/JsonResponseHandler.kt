/*
 * A handler for single-object payloads, which resolves the subclass's type argument for each
 * response. A String argument receives the raw data text unparsed, and any other type goes through
 * fastjson. success and end run only for a type-0 result.
 */
package com.symero.tun.common.netwoke.responsehandler

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.ProcessResult
import com.symero.tun.common.netwoke.result.SucceedResult

/**
 * Reads data as a JSON object of type T (the subclass's type argument); absent data is a parse
 * failure.
 */
abstract class JsonResponseHandler<T> : AbstractJsonResponseHandler() {

    abstract fun success(response: T)

    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val data = processResult.rootObject?.data
        val type = typeArgument(JsonResponseHandler::class.java)
        return try {
            // String is handled apart so a text payload is not parsed as JSON: data "abc" reaches
            // success as "abc".
            val response: Any = (if (type == String::class.java) data else JSON.parseObject<Any>(data, type))
                ?: throw JSONException("no data: " + processResult.content)
            SucceedResult().apply { this.data = response }
        } catch (e: JSONException) {
            jsonParseFailed(processResult, e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun postProcess(result: IResult) {
        if (result.type() == 0) {
            success((result as SucceedResult).data as T)
            end()
        } else {
            super.postProcess(result)
        }
    }
}
