/*
 * Server-supplied settings read from snake_case JSON keys by fastjson or Moshi, with every value
 * kept as a String; privacyModified and agreementModified hold yyyy-MM-dd HH:mm:ss text that the
 * extension properties turn into epoch milliseconds.
 */
package com.belvitec.sharedcommon.model.databean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.squareup.moshi.Json

@Keep
data class ServerConfig(
    @JSONField(name = "is_compatible_dns")
    @Json(name = "is_compatible_dns")
    val isCompatibleDns: String,
    @JSONField(name = "show_in_app_purchase")
    @Json(name = "show_in_app_purchase")
    val showAppPurchase : String,
    @JSONField(name = "launch_ad")
    @Json(name = "launch_ad")
    val launchAd : String,
    @JSONField(name = "privacy_modified")
    @Json(name = "privacy_modified")
    val privacyModified : String,
    @JSONField(name = "agreement_modified")
    @Json(name = "agreement_modified")
    val agreementModified : String,
)
