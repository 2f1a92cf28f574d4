/*
 * Holds fixed strings shared across the app: tags, keys and Chinese display labels. They are
 * instance properties of a plain class rather than members of an object, so each read needs a
 * ConstantUtil instance. Values are compared as exact strings, so editing one changes every place
 * that matches against it.
 */
package com.symero.tun.utils

/**
 * 常量类
 */
class ConstantUtil {

    val KEY = "login"
    val TAG_PAGE_SPEED = "加速"
    val TAG_PAGE_GAME = "游戏"
    val TAG_PAGE_STORE = "商城"
    val TAG_PAGE_MY = "我的"
    val SWITCH_MODE_KEY = "mode_key"
    val TAG_GAME_RECENT = "最近加速"
    val TAG_GMME_ALL = "所有游戏"
    val TAG_GAME_CHAIN = "国服游戏"
    val GAME_TO_SPEED = "gametospeed"
    val GAME_SELECT_ITEM = "selectgameline"
    val MY_TO_STORE = "mytostore"
    val SPEED_TO_GAME = "speedtogame"
    val device_type = "ANDROID"
    val USERLOGINSHARE = "USERLOGINSAVE"
    //搜索使用的key
    val SEARCHKEHY = "search"

    val SEARCHGAME = "选择游戏"
    val SELECTONEGAME = "选择某一个游戏"
    val LOGINREFLASH = "登录刷新"
    val CONTINUEBUY = "续费"
    val STARTSPEED = "开始加速"

    val XMJIAMIKEY = ""
    //停止加速游戏线路
    val STOPCONNECT = "停止加速游戏线路"
    val JIAMIKEY = "YOUR_JIAMIKEY"
    val JIAMIKEY2 = "YOUR_JIAMIKEY2"
    val UPDATESTATUS = "updatestatus"
    //更新游戏数据
    val UPDATEGAME = "updategame"
    val DOWNLOAD_BUBBLE = "download_bubble"
    val CANCEL_DOWNLOAD = "cancel_Download"
}
