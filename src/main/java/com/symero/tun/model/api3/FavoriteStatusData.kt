/*
 * Decodes the favorite_status flag; it stays false when the key is absent.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField

/**
 * 查看是否关注了
 */
class FavoriteStatusData {
    @JSONField(name = "favorite_status")
    var favoriteStatus = false
}
