/*
 * Holds an upload url and its upload_token as non-null Strings, read from JSON by fastjson or
 * Moshi.
 */
package com.belvitec.sharedcommon.model.databean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.squareup.moshi.Json

@Keep
data class TencentCOSUploadInfo(
    @JSONField(name = "url")
    @Json(name = "url")
    val url: String,
    @JSONField(name = "upload_token")
    @Json(name = "upload_token")
    val uploadToken: String,
)
