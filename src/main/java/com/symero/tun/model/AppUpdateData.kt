/*
 * Describes an available app update as fastjson decodes it: id, platform and update type as Ints,
 * and version, download URL, message, checksum, channel and edition as strings, all defaulting to
 * 0 or empty.
 */
package com.symero.tun.model

import com.alibaba.fastjson.annotation.JSONField

class AppUpdateData {
    @JSONField(name = "id")
    var id: Int = 0

    @JSONField(name = "platform")
    var platform: Int = 0

    @JSONField(name = "update_type")
    var updateType: Int = 0

    @JSONField(name = "version")
    var version: String = ""

    @JSONField(name = "download_url")
    var downloadUrl: String = ""

    @JSONField(name = "update_msg")
    var updateMsg: String = ""

    @JSONField(name = "md5")
    var md5: String = ""

    @JSONField(name = "app_channel")
    var appChannel: String = ""

    @JSONField(name = "edition")
    var edition: String = ""
}
