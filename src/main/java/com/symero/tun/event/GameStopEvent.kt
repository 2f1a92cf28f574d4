package com.symero.tun.event

/**
 * 游戏加速停止
 */
class GameStopEvent(var gameId: Int)
