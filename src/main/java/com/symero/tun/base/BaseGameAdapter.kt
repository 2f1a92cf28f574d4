package com.symero.tun.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.model.GameListData
import com.symero.tun.ui.adapter.IGameUpdate

/**
 * 游戏列表的基类
 */
abstract class BaseGameAdapter(layoutInt: Int, data: MutableList<GameListData>) :
        BaseQuickAdapter<GameListData, BaseViewHolder>(layoutInt, data), IGameUpdate, LoadMoreModule {
    /**
     * 安装进度
     */
    abstract fun updateInstallPg(progress: Int, position: Int)

}
