/*
 * LitePal-stored record of a found game, kept by package name only.
 */
package com.symero.tun.modelite

import org.litepal.crud.LitePalSupport

/**
 * 搜索到的游戏
 */
class LocalGameLite : LitePalSupport() {

    lateinit var pkgname: String
}
