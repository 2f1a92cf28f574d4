package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * A game category (id, title, banner) in v4/game/category, and a page of games (list, total,
 * page, count) in v4/game/list, search and tag-games.
 */
class GameCategoryData {
    @JSONField(name = "id")
    var id: Int = 0

    @JSONField(name = "title")
    var title: String = ""

    @JSONField(name = "banner")
    var banner: String = ""

    @JSONField(name = "list")
    var gameList: MutableList<GameListData> = mutableListOf()

    @JSONField(name = "total")
    var total: Int = 0

    @JSONField(name = "page")
    var page: Int = 0

    @JSONField(name = "count")
    var count: Int = 0
}
