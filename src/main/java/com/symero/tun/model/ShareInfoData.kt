/*
 * Maps a list of share entries, each with id, platform, url, img, title, desc and status read as
 * strings that default to empty.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class ShareInfoData {

    @JSONField(name = "list")
    var list: List<ShareItem> = emptyList()


    class ShareItem {
        @JSONField(name = "id")
        var id = ""

        @JSONField(name = "platform")
        var platform = ""

        @JSONField(name = "url")
        var url = ""

        @JSONField(name = "img")
        var img = ""

        @JSONField(name = "title")
        var title = ""

        @JSONField(name = "desc")
        var desc = ""

        // status is kept as text rather than a number or flag.
        @JSONField(name = "status")
        var status = ""
    }
}
