/*
 * LitePal-stored entry for a selected game, with its package, icon, area and ids.
 */
package com.symero.tun.modelite

import org.litepal.crud.LitePalSupport

/**
 * 保存已选择游戏列表
 */
class GameSelectItemLite : LitePalSupport() {

    lateinit var select_gname: String

    lateinit var game_icon_url: String

    lateinit var select_pkgname: String

    lateinit var selectItemId: String

    lateinit var selectGameId: String

    lateinit var areaName: String

    /**
     * 游戏id
     */
    lateinit var mobile_game_id: String

    /**
     * This is the only field with a default; each lateinit field throws if read before it is
     * assigned.
     */
    var vpnserviceState: Boolean = false
}
