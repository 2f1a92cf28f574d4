/*
 * Carries the string array under the JSON key tags, left empty when that key is absent.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class JpushTagData : Serializable {
    @JSONField(name = "tags")
    var tags: MutableList<String> = mutableListOf()


}
