package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

/**
 * A page of the ranked game list (v4/game/list with key 1): games, total, page, count.
 */
class GameRankData {
    @JSONField(name = "list")
    var gameList: MutableList<GameListData> = mutableListOf()

    @JSONField(name = "total")
    var total: Int = 0

    @JSONField(name = "page")
    var page: Int = 0

    @JSONField(name = "count")
    var count: Int = 0
}
