/*
 * Maps a paged message response: count, page, size and total integers plus a list of MessageData
 * entries, each field keeping its default when its key is missing.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class MessageListData {
    @JSONField(name = "count")
    var count = 0

    @JSONField(name = "page")
    var page = 0

    @JSONField(name = "size")
    var size = 0

    @JSONField(name = "total")
    var total = 0

    @JSONField(name = "list")
    var list: List<MessageData> = emptyList()

    class MessageData {

        // read is parsed as a Boolean, while is_new below stays a String.
        @JSONField(name = "read")
        var read = false

        @JSONField(name = "id")
        var id = ""

        @JSONField(name = "plat")
        var plat = ""

        @JSONField(name = "title")
        var title = ""

        @JSONField(name = "imgurl")
        var imgurl = ""

        @JSONField(name = "desc")
        var desc = ""

        @JSONField(name = "url")
        var url = ""

        @JSONField(name = "createdate")
        var createdate = ""


        @JSONField(name = "is_new")
        var isNew = ""

    }
}
