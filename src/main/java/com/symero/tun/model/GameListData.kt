/*
 * Represents one game as parsed by fastjson. It combines JSON-backed fields (ids, names, icon,
 * tags, areas and install details) with fields excluded from JSON that hold download info,
 * progress, a status triple and an update record. The excluded fields keep their defaults after
 * parsing and must be set by the code using the object. Because the class is Serializable, Java
 * serialization also writes the excluded fields, so a non-null info needs DownloadInfo to be
 * serializable.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.download.DownloadInfo
import com.symero.tun.xputils.bean.ApkAssetType
import java.io.Serializable

class GameListData : Serializable {

    @JSONField(deserialize = false, serialize = false)
    var areaUpdatas: Boolean = false

    @JSONField(deserialize = false, serialize = false)
    var equalsArea: Boolean = false

    @JSONField(name = "favorite_status")
    var favoriteStatus: Boolean = false

    @JSONField(name = "id")
    var id: Int = 0

    @JSONField(deserialize = false, serialize = false)
    var info: DownloadInfo? = null

    @JSONField(deserialize = false, serialize = false)
    var progress: Int = 0

    /**
     * Filled from either gname or name, whichever key the response supplies.
     */
    @JSONField(name = "gname", alternateNames = ["gname", "name"])
    var gname: String = ""

    @JSONField(name = "game_icon_url", alternateNames = ["game_icon_url", "icon"])
    var gameIconUrl: String = ""

    @JSONField(name = "packageName")
    var packageName: String = ""

    @JSONField(name = "label")
    var label: String = ""

    @JSONField(name = "iconPath")
    var iconPath: String = ""

    /**
     * This field and splitApkPaths are declared nullable despite their non-null defaults, so
     * readers must handle null.
     */
    @JSONField(name = "apkAssetType")
    var apkAssetType: ApkAssetType? = ApkAssetType.Apk

    @JSONField(name = "outputFileDir")
    var outputFileDir: String = ""

    @JSONField(name = "splitApkPaths")
    var splitApkPaths: ArrayList<String>? = arrayListOf()

    @JSONField(name = "mobile_game_id")
    var mobileGameId: String = ""

    @JSONField(name = "pkgname")
    var pkgname: String = ""

    @JSONField(name = "tags")
    var tags: List<String> = arrayListOf()

    @JSONField(name = "degree_of_heat")
    var degreeOfHeat: String = ""

    /**
     * The JSON key area is bound to this property, and the list is mutable so entries can be
     * changed after parsing.
     */
    @JSONField(name = "area")
    var originalArea: MutableList<GameAreaData> = arrayListOf()

    /**
     * state, initState and lastState all start at STATE_DEFAULT and are never taken from JSON.
     */
    @JSONField(deserialize = false, serialize = false)
    var state: Int = GameItemStatus.STATE_DEFAULT

    @JSONField(deserialize = false, serialize = false)
    var initState: Int = GameItemStatus.STATE_DEFAULT

    @JSONField(deserialize = false, serialize = false)
    var lastState: Int = GameItemStatus.STATE_DEFAULT

    /**
     * Unlike GameAreaData.update, this field is excluded from JSON, so it stays an empty
     * GameUpdateData until assigned.
     */
    @JSONField(deserialize = false, serialize = false)
    var update: GameUpdateData = GameUpdateData()

    /**
     * Appends each tag followed by a space, so ["RPG","Online"] gives "RPG Online " with a
     * trailing space, and an empty list gives an empty string.
     */
    fun toTags(): String {
        val sb = StringBuffer()
        for (tag in tags) {
            sb.append("$tag ")
        }
        return sb.toString()
    }
}
