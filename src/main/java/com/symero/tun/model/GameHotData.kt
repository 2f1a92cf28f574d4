/*
 * Maps one game entry to string fields, each defaulting to an empty string when its key is absent.
 * Unlike GameListData and GameAreaData, it does not implement Serializable.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class GameHotData {

    @JSONField(name = "id")
    var id: String = ""

    /**
     * alternateNames lets fastjson fill this field from either name or gname, and icon from either
     * icon or game_icon_url. The same class can therefore parse responses that use the key
     * spellings GameListData prefers.
     */
    @JSONField(name = "name", alternateNames = ["name", "gname"])
    var name: String = ""

    @JSONField(name = "icon", alternateNames = ["icon", "game_icon_url"])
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

}
