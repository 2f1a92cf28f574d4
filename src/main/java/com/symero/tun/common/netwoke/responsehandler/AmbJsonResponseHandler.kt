/*
 * A handler whose success receives T or null. handleProcessResult turns missing data into a
 * successful null instead of an error, and otherwise parses it with fastjson into the subclass's
 * type argument. postProcess calls success, then end, for a type-0 result and passes failures to
 * the superclass.
 */
package com.symero.tun.common.netwoke.responsehandler

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.symero.tun.common.netwoke.result.IResult
import com.symero.tun.common.netwoke.result.ProcessResult
import com.symero.tun.common.netwoke.result.SucceedResult

/**
 * Like [JsonResponseHandler], but absent data is a success with null.
 */
abstract class AmbJsonResponseHandler<T> : AbstractJsonResponseHandler() {

    abstract fun success(response: T?)

    override fun handleProcessResult(processResult: ProcessResult): IResult {
        val data = processResult.rootObject?.data
        return try {
            // TextUtils.isEmpty is true for both null and "", so either one ends in success(null).
            val response: Any? = if (TextUtils.isEmpty(data)) null
            else JSON.parseObject<Any>(data, typeArgument(AmbJsonResponseHandler::class.java))
            SucceedResult().apply { this.data = response }
        } catch (e: JSONException) {
            jsonParseFailed(processResult, e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun postProcess(result: IResult) {
        if (result.type() == 0) {
            success((result as SucceedResult).data as T?)
            end()
        } else {
            super.postProcess(result)
        }
    }
}
