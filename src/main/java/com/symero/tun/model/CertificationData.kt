/*
 * Holds one countdown Int, named count_down for both Gson and fastjson, defaulting to 0.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

class CertificationData {
    @SerializedName("count_down")
    @JSONField(name = "count_down")
    var countDown: Int = 0
}
