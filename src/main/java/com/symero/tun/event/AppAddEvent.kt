package com.symero.tun.event

/**
 * 新安装游戏事件
 */
class AppAddEvent(var pkgName: String)
