package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class GameFavoriteData {
    /**
     * 1 when the game is now reserved, otherwise the reservation was cancelled.
     */
    @JSONField(name = "action")
    var action: Int = 0
}
