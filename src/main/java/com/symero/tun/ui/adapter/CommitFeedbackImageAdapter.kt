/*
 * Shows each string item as an image, loaded through the shared image loader with its cache
 * skipped, and opens ImageDetailsActivity with the same string when tapped; if getImageLoader
 * returns null the view stays unloaded but clickable.
 */
package com.symero.tun.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.ui.activity.ImageDetailsActivity

class CommitFeedbackImageAdapter(layoutId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {

        val loaderInstance = ImageLoaderUtil.getImageLoader()
        loaderInstance?.loadImageViewSkipCache(context, item, helper.getView(R.id.iv_view))

        helper.getView<ImageView>(R.id.iv_view).setOnClickListener {
            ImageDetailsActivity.toImageDetailsActivity(context, item)
        }
    }

}
