/*
 * Binds news theme buttons as rounded cover images and forwards image taps, with the tapped
 * button, to a listener set through setItemClickListener.
 */
package com.symero.tun.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.api3.NewsListData

/**
 * 资讯主题列表
 */
class NewsThemeAdapter(layoutInt: Int, data: MutableList<NewsListData.Button>) : BaseQuickAdapter<NewsListData.Button, BaseViewHolder>(layoutInt, data) {

    private var listener: OnItemClickListener?=null

    override fun convert(helper: BaseViewHolder, button: NewsListData.Button) {
        // Corner value 10 goes to the loader; if getImageLoader returns null the cover is not
        // loaded.
        ImageLoaderUtil.getImageLoader()?.loadImageViewRoundConnor(context, button.cover,
            helper.getView(R.id.img_theme), 10)
        // The listener field is read at tap time, so one set after binding still gets taps; with
        // none set taps are ignored.
        helper.getView<ImageView>(R.id.img_theme).setOnClickListener { view ->
            if (listener != null) listener!!.onClick(view, button)
        }

    }

    fun setItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }


    /**
     * item点击事件
     */
    interface OnItemClickListener {
        fun onClick(view: View?, button: NewsListData.Button?)
    }
}
