/*
 * Holds one banner entry decoded by fastjson, each property bound to the JSON key named in its
 * @JSONField annotation.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField

/**
 * 广告类
 */
class BannerData {

    @JSONField(name = "id")
    var id = ""

    @JSONField(name = "content")
    var content = ""

    @JSONField(name = "cover")
    var cover = ""

    @JSONField(name = "create_time")
    var createTime = ""

    @JSONField(name = "title")
    var title = ""

    @JSONField(name = "type")
    var type = ""


}
