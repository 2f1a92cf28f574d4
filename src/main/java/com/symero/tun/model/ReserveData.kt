/*
 * Maps a paged reservation response: paging integers, a list of Reserve entries and a separate top
 * list of Topdata entries, both mutable and starting empty. The two entry types share most keys,
 * but Topdata adds img_url and types id as an Int where Reserve keeps it as a String.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class ReserveData {

    @JSONField(name = "count")
    var count = 0

    @JSONField(name = "page")
    var page = 0

    @JSONField(name = "size")
    var size = 0

    @JSONField(name = "total")
    var total = 0

    @JSONField(name = "list")
    var list: MutableList<Reserve> = mutableListOf()

    @JSONField(name = "top")
    var top: MutableList<Topdata> = mutableListOf()

    class Reserve {
        // Integers here default to 0 when the key is absent, so a missing key reads the same as an
        // explicit zero.
        @JSONField(name = "favorite")
        var favorite = 0

        @JSONField(name = "favorite_count")
        var favorite_count = 0

        @JSONField(name = "mobile_game_id")
        var mobile_game_id = 0

        @JSONField(name = "status")
        var status = 0

        @JSONField(name = "id")
        var id = ""

        @JSONField(name = "online_time")
        var online_time = ""

        @JSONField(name = "name")
        var name = ""

        @JSONField(name = "icon")
        var icon = ""
    }

    class Topdata {

        @JSONField(name = "favorite")
        var favorite = 0

        @JSONField(name = "favorite_count")
        var favorite_count = 0

        @JSONField(name = "id")
        var id = 0

        @JSONField(name = "mobile_game_id")
        var mobile_game_id = 0

        @JSONField(name = "status")
        var status = 0

        @JSONField(name = "online_time")
        var online_time = ""

        @JSONField(name = "name")
        var name = ""

        @JSONField(name = "icon")
        var icon = ""

        @JSONField(name = "img_url")
        var img_url = ""
    }
}
