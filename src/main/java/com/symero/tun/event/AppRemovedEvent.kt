package com.symero.tun.event

/**
 * 游戏已卸载事件
 */
class AppRemovedEvent(var pkgName: String)
