/*
 * Holds a Boolean state and a text string parsed from JSON.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class SpeedCommentsData {

    @JSONField(name = "state")
    var state = false

    @JSONField(name = "text")
    var text = ""

}
