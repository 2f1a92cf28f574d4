/*
 * Shows each GameDetailsData.Like as an icon loaded from item.icon, with its name below. The given
 * list is copied with toMutableList, so the adapter owns its data and later changes to the
 * caller's list do not reach it.
 */
package com.symero.tun.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.api3.GameDetailsData

class GameDetailLikeAdapter(layoutInt: Int, data: List<GameDetailsData.Like>) : BaseQuickAdapter<GameDetailsData.Like, BaseViewHolder>(layoutInt, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: GameDetailsData.Like) {
        ImageLoaderUtil.getImageLoader()?.loadImageView(context, item.icon, helper.getView(R.id.grid_img))
        helper.getView<TextView>(R.id.grid_tv).text = item.name
    }
}
