/*
 * Defines integer codes 110 to 119 for the install, download and acceleration states of a game
 * item, plus AreaState, an enum pairing each area state with its display label.
 */
package com.symero.tun.common.constant

object GameItemStatus {
    /**
     * 默认(未安装)
     */
    const val STATE_DEFAULT = 110
    /**
     * 点击时:加速状态
     */
    const val STATE_ACCELERATE = 111
    /**
     * 点击时:正在加速状态
     */
    const val STATE_ACCELERATING = 112
    /**
     * 点击时:已安装,更新状态
     */
    const val STATE_UPDATE = 113
    /**
     * 点击时:未安装,下载状态
     */
    const val STATE_DOWNLOAD = 114
    /**
     * 正在下载状态
     */
    const val STATE_DOWNLOADING = 115
    /**
     * 下载暂停状态
     */
    const val STATE_PAUSE = 116
    /**
     * 解压缩状态
     */
    const val STATE_UNZIPPING = 117
    /**
     * 安装状态
     */
    const val STATE_INSTALL = 118
    /**
     * 出错状态
     */
    const val STATE_ERROR = 119

    /**
     * The label is a var, so a change made at runtime is seen by every user of that enum constant.
     */
    enum class AreaState constructor(var text: String) {
        //加速状态
        STATE_AREA_SPEED("加速"),
        //下载状态
        STATE_AREA_DOWNLOAD("下载"),
        //更新状态
        STATE_AREA_UPDATE("更新"),
        //安装状态
        STATE_AREA_INSTALL("安装"),
        //默认(未安装)
        STATE_AREA_DEFAULT("暂无安装");
    }
}
