/*
 * Binds message entries to rows that show title, description, creation time and an image. When
 * imgurl is non-empty the image comes through ImageLoaderUtil. Otherwise the default game picture
 * is set, which also replaces any image a recycled view was showing.
 */
package com.symero.tun.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.MessageListData

class MessageListAdapter(layoutInt: Int, list: MutableList<MessageListData.MessageData>?) :
    BaseQuickAdapter<MessageListData.MessageData, BaseViewHolder>(layoutInt, list) {


    override fun convert(helper: BaseViewHolder, item: MessageListData.MessageData) {
        helper?.let { holder ->
            item?.let { info ->
                holder.setText(R.id.name, info.title)?.setText(R.id.content, info.desc)?.setText(R.id.tv_time, info.createdate)

                val imageview = holder.getView<ImageView>(R.id.grid_img)

                // If getImageLoader returns null, the safe call does nothing and the view keeps
                // whatever image it already had.
                if (info.imgurl.isNotEmpty() && info.imgurl.isNotEmpty()) {
                    ImageLoaderUtil.getImageLoader()?.loadImageView(context, info.imgurl, imageview)
                }else{
                    imageview.setImageResource(R.mipmap.defalutgame)
                }
            }
        }

    }

}
