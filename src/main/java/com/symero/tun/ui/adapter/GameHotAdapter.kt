/*
 * Shows each GameListData as an icon and name in a grid cell. Before binding, convert writes debug
 * output: the icon URL for one fixed game name, and the package name for any item whose icon URL
 * lacks a fixed substring. Neither output changes what is shown.
 */
package com.symero.tun.ui.adapter

import android.util.Log
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.GameListData

class GameHotAdapter(layoutInt: Int, data: List<GameListData>) : BaseQuickAdapter<GameListData, BaseViewHolder>(layoutInt, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: GameListData) {
        if(item.gname=="荒野行动"){
            Log.d("url=======",item.gameIconUrl)
        }
        if(!item.gameIconUrl.contains("xiongmao555")){
            Log.d("game=====",item.packageName.toString())

            println("gameapk=====${item.packageName}apkdownload/n")
        }
        ImageLoaderUtil.getImageLoader()?.loadImageView(context, item.gameIconUrl, helper.getView(R.id.grid_img))
        helper.getView<TextView>(R.id.grid_tv).text = item.gname
    }
}
