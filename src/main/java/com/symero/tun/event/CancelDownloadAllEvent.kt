package com.symero.tun.event

/**
 * 取消全部下载
 */
class CancelDownloadAllEvent
