/*
 * Models one page of a favorites list as fastjson decodes it. The outer object carries the paging
 * numbers and a list of FavoriteData, and each FavoriteData nests a Content object with the
 * favorited item's details. Every property is bound to the snake_case JSON key in its @JSONField
 * annotation. Fields start from empty or zero defaults, so a key absent from the response leaves
 * that default in place rather than null.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField

class FavoriteListData {
    @JSONField(name = "count")
    var count = 0
    @JSONField(name = "page")
    var page = 0
    @JSONField(name = "size")
    var size = 0
    @JSONField(name = "total")
    var total = 0
    /**
     * Starts as an empty list, so a loop over it runs zero times when the response has no list
     * key.
     */
    @JSONField(name = "list")
    var list: List<FavoriteData> = emptyList()

    class FavoriteData {
        @JSONField(name = "able_id")
        var ableId = 0
        @JSONField(name = "id")
        var id = 0
        @JSONField(name = "user_id")
        var userId = ""
        @JSONField(name = "create_time")
        var createTime = ""
        @JSONField(name = "able_type")
        var ableType = ""
        // Defaults to a fresh Content, so its fields can be read without a null check when the key
        // is absent.
        @JSONField(name = "content")
        var content = Content()
    }

    /**
     * Declared without inner, so it needs no outer instance and fastjson can build it on its own.
     */
    class Content {
        @JSONField(name = "action")
        var action = 0
        @JSONField(name = "cover_type")
        var coverType = 0
        @JSONField(name = "id")
        var id = 0
        @JSONField(name = "platform")
        var platform = 0
        @JSONField(name = "sort")
        var sort = 0
        @JSONField(name = "status")
        var status = 0
        @JSONField(name = "name")
        var name = ""
        @JSONField(name = "icon")
        var icon = ""
        @JSONField(name = "hot_search")
        var hotSearch = ""
        @JSONField(name = "key_words")
        var keyWords = ""
        @JSONField(name = "introduce")
        var introduce = ""
        @JSONField(name = "banner")
        var banner = ""
        @JSONField(name = "preview")
        var preview = ""
        @JSONField(name = "title")
        var title = ""
        @JSONField(name = "subtitle")
        var subtitle = ""
        @JSONField(name = "operators")
        var operators = ""
        @JSONField(name = "action_content")
        var actionContent = ""
        @JSONField(name = "content")
        var content = ""
        @JSONField(name = "abstract")
        var abstract = ""
        @JSONField(name = "cover_content")
        var coverContent = ""
        @JSONField(name = "original_link")
        var originalLink = ""
        @JSONField(name = "author")
        var author = ""
        @JSONField(name = "create_time")
        var createTime = ""
        @JSONField(name = "update_time")
        var updateTime = ""
        @JSONField(name = "user_id")
        var userId = ""
        @JSONField(name = "readings")
        var readings = ""
    }
}
