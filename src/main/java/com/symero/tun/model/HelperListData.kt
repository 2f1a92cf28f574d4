/*
 * Wraps a JSON list of items, each carrying only an id and a post_title string.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class HelperListData : Serializable {
    @JSONField(name = "list")
    var list: MutableList<HelperTtem> = mutableListOf()

    class HelperTtem : Serializable {
        @JSONField(name = "id")
        var id = ""

        @JSONField(name = "post_title")
        var postTitle = ""
    }
}
