package com.symero.tun.event

/**
 * 升级已选中的事件
 * checkedSum 选中总数 0-n
 */
class GameDownLoadUpdateCheckedEvent(var checkedSum: Int)
