package com.symero.tun.event

/**
 * 停止队列下载所有事件
 */
class GameStopDownloadALLEvent
