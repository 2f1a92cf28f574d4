/*
 * Wraps a list of game types parsed by fastjson, each with an integer id, a cover string and a
 * name.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class GameTypeData {

    @JSONField(name = "list")
    var list: List<GameType> = ArrayList()

    class GameType {
        @JSONField(name = "id")
        var id = 0

        @JSONField(name = "cover")
        var cover: String = ""

        @JSONField(name = "name")
        var name: String = ""
    }
}
