/*
 * LitePal-stored notice record holding a title and URL for a selected game.
 */
package com.symero.tun.modelite

import org.litepal.crud.LitePalSupport

/**
 * 游戏公告
 */
class GameNoticeLite : LitePalSupport() {
    lateinit var select_game_id: String

    lateinit var notice_title: String

    lateinit var notice_url: String
}
