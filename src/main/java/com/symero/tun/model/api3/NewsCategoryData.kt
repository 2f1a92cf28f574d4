/*
 * Holds one news category that fastjson fills from the JSON keys named in each @JSONField,
 * together with its Article entries. Every field starts as an empty string, zero or an empty list,
 * so a key missing from the JSON leaves that default in place rather than null.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField

class NewsCategoryData {
    @JSONField(name = "id")
    var id = ""

    @JSONField(name = "name")
    var name = ""

    @JSONField(name = "priority")
    var priority = ""

    @JSONField(name = "articles")
    var articles: MutableList<Article> = ArrayList()

    class Article {
        @JSONField(name = "cover_type")
        var coverType = 0

        @JSONField(name = "id")
        var id = ""

        @JSONField(name = "title")
        var title = ""

        // The backticks only quote the Kotlin property name; the JSON key is set by the
        // annotation.
        @JSONField(name = "abstract")
        var `abstract` = ""

        @JSONField(name = "cover_content")
        var coverContent = ""

        @JSONField(name = "create_time")
        var createTime = ""

        @JSONField(name = "readings")
        var readings = ""
    }
}
