/*
 * Lists feedback entries by their issues text; implementing LoadMoreModule turns on the library's
 * load-more support for this list.
 */
package com.symero.tun.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.FeedbackListData

/**
 *
 *
 * 反馈进度
 */
class ProcessingListAdapter(layoutInt: Int, data: MutableList<FeedbackListData.Feedback>) :
    BaseQuickAdapter<FeedbackListData.Feedback, BaseViewHolder>(layoutInt, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FeedbackListData.Feedback) {
        holder.setText(R.id.tvContext,item.issues)
    }



}
