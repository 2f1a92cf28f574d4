/*
 * fastjson fills count from the "count" key; it stays 0 when the key is absent.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class MessageUnreadCountData {
    @JSONField(name = "count")
    var count: Int = 0
}
