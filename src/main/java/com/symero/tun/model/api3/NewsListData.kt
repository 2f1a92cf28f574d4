/*
 * Holds the top-level news payload that fastjson fills from the banner, button and category keys.
 * Each list starts empty, so a missing key gives an empty list instead of null. Button holds the
 * string fields of one button entry.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField

class NewsListData {
    @JSONField(name = "banner")
    var banner: MutableList<BannerData> = ArrayList()

    @JSONField(name = "button")
    var button: MutableList<Button> = ArrayList()

    @JSONField(name = "category")
    var category: MutableList<NewsCategoryData> = ArrayList()

    class Button {
        @JSONField(name = "id")
        var id = ""

        @JSONField(name = "action")
        var action = ""

        @JSONField(name = "content")
        var content = ""

        @JSONField(name = "cover")
        var cover = ""

        @JSONField(name = "title")
        var title = ""

        @JSONField(name = "type")
        var type = ""
    }
}
