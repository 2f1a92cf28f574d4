/*
 * Wraps a server reply as code, msg and a nullable payload of type T, named for fastjson and Moshi
 * alike.
 */
package com.belvitec.sharedcommon.model.databean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.squareup.moshi.Json

@Keep
data class HttpResult<T>(
    @JSONField(name = "code")
    @Json(name = "code")
    val code: Int,
    @JSONField(name = "msg")
    @Json(name = "msg")
    val msg: String,
    @JSONField(name = "data")
    @Json(name = "data")
    val data: T?
){
    /**
     * True only for code 200; data can still be null then.
     */
    val isOk: Boolean get() {
        return code == 200
    }
}
