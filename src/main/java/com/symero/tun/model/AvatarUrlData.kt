/*
 * Carries an avatar URL and an Int status decoded by fastjson.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class AvatarUrlData {

    @JSONField(name = "status")
    var status: Int = 0

    @JSONField(name = "url")
    var url: String = ""
}
