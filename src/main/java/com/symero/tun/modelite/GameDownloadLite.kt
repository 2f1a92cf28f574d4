package com.symero.tun.modelite

import org.litepal.crud.LitePalSupport

/**
 * 下载记录
 */
class GameDownloadLite : LitePalSupport() {

    /**
     * 游戏区域id
     */
    lateinit var game_area_id: String
}
