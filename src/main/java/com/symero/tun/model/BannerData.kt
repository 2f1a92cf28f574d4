/*
 * Wraps a fastjson-decoded list of banners, each with title, url and banner strings.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class BannerData {
    /**
     * Starts as an empty mutable ArrayList, so callers can add to it.
     */
    @JSONField(name = "list")
    var list: MutableList<Banner> = ArrayList()

    class Banner {
        @JSONField(name = "title")
        var title: String = ""

        @JSONField(name = "url")
        var url: String = ""

        @JSONField(name = "banner")
        var banner: String = ""
    }
}
