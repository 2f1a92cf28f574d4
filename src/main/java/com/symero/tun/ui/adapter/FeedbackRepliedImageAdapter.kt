/*
 * Shows feedback reply images in iv_view, with loading and error placeholders, and logs each URL.
 * FeedbackRepliedAdapter nests it inside its rows. Tapping an image opens ImageDetailsActivity
 * with its URL.
 */
package com.symero.tun.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.model.FeedBackRepliedImageData
import com.symero.tun.ui.activity.ImageDetailsActivity

class FeedbackRepliedImageAdapter(layoutInt: Int, data: MutableList<FeedBackRepliedImageData>) : BaseQuickAdapter<FeedBackRepliedImageData, BaseViewHolder>(layoutInt, data), LoadMoreModule {
	override fun convert(holder: BaseViewHolder, item: FeedBackRepliedImageData) {
		ImageLoaderUtil.getImageLoader()
			?.loadImageViewLoading(context, item.imgUrl, holder.getView(R.id.iv_view), R.mipmap.ic_loding, R.mipmap.ic_error)
		LogUtils.i(item.imgUrl)
		// The listener is set again on every bind, so a recycled view opens the URL of the item it
		// currently shows.
		holder.getView<ImageView>(R.id.iv_view).setOnClickListener {
			ImageDetailsActivity.toImageDetailsActivity(context, item.imgUrl)
		}
	}
}
