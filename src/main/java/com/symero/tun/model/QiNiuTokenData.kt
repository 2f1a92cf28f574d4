/*
 * Holds the single upload_token string read from JSON, empty when absent.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class QiNiuTokenData : Serializable {

    @JSONField(name = "upload_token")
    var uploadToken = ""


}
