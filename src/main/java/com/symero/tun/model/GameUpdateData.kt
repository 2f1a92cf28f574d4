/*
 * Holds one game update record that fastjson fills from the snake_case JSON keys named in
 * @JSONField. Every property is a String defaulting to empty, so an absent key stays empty, and
 * sizes, version codes and times arrive as text.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class GameUpdateData : Serializable {
    @JSONField(name = "id")
    var id = ""

    @JSONField(name = "package_name")
    var packageName = ""

    @JSONField(name = "package_size")
    var packageSize = ""

    /**
     * Download fields come as two numbered pairs, each link mapped beside its own sign key.
     */
    @JSONField(name = "game_download_1")
    var gameDownload1 = ""

    @JSONField(name = "create_time")
    var createTime = ""

    @JSONField(name = "status")
    var status = ""

    @JSONField(name = "game_id")
    var gameId = ""

    @JSONField(name = "game_sign")
    var gameSign = ""

    @JSONField(name = "game_name")
    var gameName = ""

    @JSONField(name = "version_code")
    var versionCode = ""

    @JSONField(name = "game_ico_url")
    var gameIcoUrl = ""

    @JSONField(name = "game_download_sign_1")
    var gameDownloadSign1 = ""

    @JSONField(name = "game_download_2")
    var gameDownload2 = ""

    @JSONField(name = "game_download_sign_2")
    var gameDownloadSign2 = ""

    @JSONField(name = "update_time")
    var updateTime = ""

}
