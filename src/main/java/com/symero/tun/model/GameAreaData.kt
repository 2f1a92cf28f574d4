/*
 * Describes one game area parsed from JSON. It also has two fields that fastjson skips in both
 * directions, a GameListData reference and an area state, which callers must set themselves.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import com.symero.tun.common.constant.GameItemStatus
import java.io.Serializable

class GameAreaData : Serializable {

    @JSONField(name = "id")
    var id: String = ""

    @JSONField(name = "mobile_game_id")
    var mobile_game_id: String = ""

    @JSONField(name = "areaid")
    var areaid: String = ""

    @JSONField(name = "pkgname")
    var pkgname: String = ""

    @JSONField(name = "area_name")
    var area_name: String = ""

    @JSONField(name = "update")
    var update: GameUpdateData = GameUpdateData()

    /**
     * This field is excluded from JSON, so after parsing it stays a fresh empty GameListData until
     * assigned.
     */
    @JSONField(deserialize = false, serialize = false)
    var gameMain: GameListData = GameListData()

    @JSONField(deserialize = false, serialize = false)
    var state: GameItemStatus.AreaState = GameItemStatus.AreaState.STATE_AREA_DEFAULT
}
