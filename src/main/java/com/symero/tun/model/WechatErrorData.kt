/*
 * Holds a single integer sns_id value, initialised to zero.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class WechatErrorData {
    @JSONField(name = "sns_id")
    var snsId:Int = 0
}
