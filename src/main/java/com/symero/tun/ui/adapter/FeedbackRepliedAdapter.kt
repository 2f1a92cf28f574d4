package com.symero.tun.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.FeedBackRepliedImageData
import com.symero.tun.model.FeedbackListData
import com.symero.tun.ui.widget.AutoLineFeedLayoutManager

class FeedbackRepliedAdapter(layoutInt: Int, data: MutableList<FeedbackListData.Content>) : BaseQuickAdapter<FeedbackListData.Content, BaseViewHolder>(layoutInt, data), LoadMoreModule {
	/*userType：1 资料提交，2 问题回复*/
	override fun convert(holder: BaseViewHolder, item: FeedbackListData.Content) {
		// For other userType values, tv_replied keeps whatever text the view already had.
		when (item.userType) {
			1 -> holder.setText(R.id.tv_replied, "资料提交:" + item.content)
			2 -> holder.setText(R.id.tv_replied, "问题回复:" + item.content)
		}
		if (item.imgArray.isNotEmpty()) {
			val rv: RecyclerView = holder.getView(R.id.rv_img)
			// A new nested adapter and layout manager are built on every bind of a row with
			// images. Rows with an empty imgArray clear rv_img, which a recycled row may fill.
			val mAdapter: BaseQuickAdapter<FeedBackRepliedImageData, BaseViewHolder> = FeedbackRepliedImageAdapter(R.layout.item_replied_img, item.imgArray.toMutableList())
			rv.layoutManager = AutoLineFeedLayoutManager()
			rv.adapter = mAdapter
			mAdapter.notifyDataSetChanged()
		} else {
			holder.getView<RecyclerView>(R.id.rv_img).adapter = null
		}
	}

}
