/*
 * Wraps a response's banner array as BannerData items; empty when absent.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField

class GameBannerData {
    @JSONField(name = "banner")
    var banner: List<BannerData> = emptyList()
}
