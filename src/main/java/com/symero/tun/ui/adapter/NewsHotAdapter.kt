/*
 * Binds hot-search game rows, showing each game's name and a ranking badge on the first three rows
 * only.
 */
package com.symero.tun.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.GameHotData

/**
 * 资讯-热搜游戏
 *
 */
class NewsHotAdapter(layoutInt: Int, data: MutableList<GameHotData>) : BaseQuickAdapter<GameHotData, BaseViewHolder>(layoutInt, data) {


    override fun convert(helper: BaseViewHolder, item: GameHotData) {
        val hotImage=helper.getView<ImageView>(R.id.ivIcon)
        // Reset to visible first because a recycled row may have been hidden while it showed a
        // lower rank.
        hotImage.visibility=View.VISIBLE
        // Uses layoutPosition, so rows 0, 1 and 2 get the one, two and three badges and every
        // later row hides the icon.
        when(helper.layoutPosition){
            0->{
                hotImage.setImageResource(R.mipmap.icon_ranking_one)

            }
            1->{
                hotImage.setImageResource(R.mipmap.icon_ranking_two)
            }

            2->{
                hotImage.setImageResource(R.mipmap.icon_ranking_three)
            }
            else->{
                hotImage.visibility=View.GONE
            }
        }
        helper.getView<TextView>(R.id.tvName).text=item.name
    }
}
