/*
 * Java-serializable record of one image in a feedback reply, with its id, feedback id, image URL
 * and time, all kept as strings.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class FeedBackRepliedImageData : Serializable {
    @JSONField(name = "id")
    var id: String = ""

    @JSONField(name = "feedback_id")
    var feedback_id: String = ""

    @JSONField(name = "img_url")
    var imgUrl: String = ""

    @JSONField(name = "time")
    var time: String = ""
}
