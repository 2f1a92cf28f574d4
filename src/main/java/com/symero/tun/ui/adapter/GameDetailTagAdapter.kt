/*
 * Shows each GameDetailsData.Tag as its name in tv_game_tag. The adapter works on its own mutable
 * copy of the given list, so changes must go through the adapter.
 */
package com.symero.tun.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.api3.GameDetailsData

class GameDetailTagAdapter(layoutInt: Int, data: List<GameDetailsData.Tag>) : BaseQuickAdapter<GameDetailsData.Tag, BaseViewHolder>(layoutInt, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: GameDetailsData.Tag) {
        helper.getView<TextView>(R.id.tv_game_tag).text = item.name
    }
}
