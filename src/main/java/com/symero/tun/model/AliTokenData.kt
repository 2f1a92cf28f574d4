/*
 * Holds a token reply decoded by fastjson, with requestCode as an Int and code, msg, token and
 * vendorName as strings defaulting to empty.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class AliTokenData {
    @JSONField(name = "requestCode")
    var requestCode: Int = 0

    @JSONField(name = "code")
    var code: String = ""

    @JSONField(name = "msg")
    var msg: String = ""

    @JSONField(name = "token")
    var token: String = ""

    @JSONField(name = "vendorName")
    var vendorName: String = ""
}
