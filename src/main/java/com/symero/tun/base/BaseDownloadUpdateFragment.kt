package com.symero.tun.base

/**
 * 带有下载管理的基类
 */
abstract class BaseDownloadUpdateFragment : RxLazyFragment() {

    /**
     * 全选控制
     */
    abstract fun setEditor(state: Boolean)

    /**
     * 获取选择的状态
     */
    abstract fun checkedSum(): Int

    /**
     * 获取当前的数据
     */
    abstract fun dataSize(): Int

    /**
     * 取消下载
     */
    abstract fun cancelDownload()
}
