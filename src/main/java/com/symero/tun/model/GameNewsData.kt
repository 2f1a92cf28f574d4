/*
 * Wraps a list of news entries parsed by fastjson.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class GameNewsData {

    @JSONField(name = "list")
    var list: List<GameNews> = ArrayList()

    class GameNews {
        @JSONField(name = "id")
        var id = 0

        @JSONField(name = "url")
        var url: String = ""

        // The annotation binds the JSON key title to postTitle.
        @JSONField(name = "title")
        var postTitle: String = ""
    }
}
