/*
 * Java-serializable flag, decoded by fastjson, telling whether to show a score; false by default.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class ConnectStopData : Serializable {
    @JSONField(name = "show_score")
    var show_score = false
}
