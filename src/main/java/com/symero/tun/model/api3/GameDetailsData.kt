/*
 * Models an app's detail response as fastjson decodes it, binding each property to the JSON key in
 * its @JSONField annotation. The top object holds the app's own fields plus nested data: tags as
 * Tag items, related apps in like as Like items with their own Tag lists, and update as a
 * GameUpdateData. Defaults are empty strings, empty lists or new objects, so a missing key leaves
 * an empty value rather than null.
 */
package com.symero.tun.model.api3

import com.alibaba.fastjson.annotation.JSONField
import com.symero.tun.model.GameUpdateData

class GameDetailsData {

    /**
     * 是否收藏
     */
    @JSONField(name = "favorite")
    var favorite = false

    /**
     * 应用ID
     */
    @JSONField(name = "id")
    var id = ""

    /**
     * 应用名称
     */
    @JSONField(name = "name")
    var name = ""

    /**
     * 应用的icon小图标
     */
    @JSONField(name = "icon")
    var icon = ""

    /**
     * Numeric-looking values such as sort are typed as String, so callers parse them before
     * comparing.
     */
    @JSONField(name = "sort")
    var sort = ""

    @JSONField(name = "hot_search")
    var hotSearch = ""

    @JSONField(name = "key_words")
    var keyWords = ""

    @JSONField(name = "introduce") //详情介绍
    var introduce = ""

    @JSONField(name = "banner")
    var banner = ""

    @JSONField(name = "platform")
    var platform = ""

    /**
     * Here preview is a list of strings, while Like.preview below is a single String, so the two
     * are read differently.
     */
    @JSONField(name = "preview")
    var preview: MutableList<String> = mutableListOf()

    @JSONField(name = "title")
    var title = "" //大标题

    @JSONField(name = "subtitle")
    var subtitle = ""

    @JSONField(name = "operators")
    var operators = "" //运营方

    /**
     * 状态
     */
    @JSONField(name = "status")
    var status = ""

    @JSONField(name = "action")
    var action = ""

    @JSONField(name = "action_content")
    var actionContent = ""

    @JSONField(name = "tags")
    var tags: MutableList<Tag> = mutableListOf()

    /**
     * Starts as a new GameUpdateData, so it can be read without a null check when the key is
     * absent.
     */
    @JSONField(name = "update")
    var update: GameUpdateData = GameUpdateData() //应用更新

    /**
     * Kept as a String, so it must be parsed before any arithmetic.
     */
    @JSONField(name = "favorite_count") //收藏个数
    var favoriteCount = ""

    @JSONField(name = "like")
    var like: MutableList<Like> = mutableListOf() //相关游戏列表


    /**
     * Describes one related app in the like list; fastjson creates it through its no-argument
     * constructor.
     */
    class Like {
        @JSONField(name = "id")
        var id: String = ""
        @JSONField(name = "name")
        var name: String = ""
        @JSONField(name = "icon")
        var icon: String = ""
        @JSONField(name = "sort")
        var sort: String = ""
        @JSONField(name = "hot_search")
        var hotSearch: String = ""
        @JSONField(name = "key_words")
        var keyWords: String = ""
        @JSONField(name = "introduce")
        var introduce: String = ""
        @JSONField(name = "banner")
        var banner: String = ""
        @JSONField(name = "platform")
        var platform: String = ""
        @JSONField(name = "preview")
        var preview: String = ""
        @JSONField(name = "title")
        var title: String = ""
        @JSONField(name = "subtitle")
        var subtitle: String = ""
        @JSONField(name = "operators")
        var operators: String = ""
        @JSONField(name = "status")
        var status: String = ""
        @JSONField(name = "action")
        var action: String = ""
        @JSONField(name = "action_content")
        var actionContent: String = ""
        @JSONField(name = "tags")
        var tags: List<Tag> = emptyList()
    }


    /**
     * Used both in GameDetailsData.tags and in each Like.tags, with the same key mapping.
     */
    class Tag {
        @JSONField(name = "id")
        var id: String = ""

        @JSONField(name = "name")
        var name: String = ""

        @JSONField(name = "create_time")
        var createTime: String = ""

        @JSONField(name = "user_id")
        var userId: String = ""

        /**
         * Arrives as a String, so ordering tags by it needs a numeric parse first; comparing
         * strings puts "10" before "9".
         */
        @JSONField(name = "priority")
        var priority: String = "" //优先级

        @JSONField(name = "type")
        var type: String = ""

        @JSONField(name = "cover")
        var cover: String = ""

        @JSONField(name = "status")
        var status: String = ""

        @JSONField(name = "param")
        var param: String = ""

    }
}
