/*
 * Shows each favorite entry's cover image, title, abstract and creation time. The reading count
 * and its separator view are shown only when the count is positive.
 */
package com.symero.tun.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.model.api3.FavoriteListData

class FavoriteListAdapter(layoutInt: Int, data: MutableList<FavoriteListData.FavoriteData>) : BaseQuickAdapter<FavoriteListData.FavoriteData, BaseViewHolder>(layoutInt, data) {
	override fun convert(helper: BaseViewHolder, item: FavoriteListData.FavoriteData) {
		val img = helper.getView<ImageView>(R.id.image_img)
		val title = helper.getView<TextView>(R.id.tv_title)
		val abstract1 = helper.getView<TextView>(R.id.tv_abstract)
		val createTime = helper.getView<TextView>(R.id.tv_create_time)
		val readings = helper.getView<TextView>(R.id.tv_reading)
		val view = helper.getView<View>(R.id.view)
		ImageLoaderUtil.getImageLoader()?.loadImageView(context, item.content.coverContent, img)
		title.text = item.content.title
		abstract1.text = item.content.abstract
		createTime.text = item.content.createTime
		// readings is parsed with toInt, so an empty or non-numeric string throws here.
		if (item.content.readings.toInt() > 0) {
			readings.text = item.content.readings
			readings.visibility = View.VISIBLE
			view.visibility = View.VISIBLE
		} else {
			// Both branches set visibility, so a recycled row never keeps the other entry's count;
			// INVISIBLE keeps the space, so the layout does not shift.
			readings.visibility = View.INVISIBLE
			view.visibility = View.INVISIBLE
		}
	}
}
