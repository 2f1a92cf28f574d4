/*
 * Treats each string as an image address and loads it into iv_preview. The constructor copies the
 * list with toMutableList, so later edits to the caller's list are not shown.
 */
package com.symero.tun.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil

class GameDetailPreviewAdapter(layoutInt: Int, data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutInt, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: String) {
        ImageLoaderUtil.getImageLoader()?.loadImageView(context, item, helper.getView(R.id.iv_preview))
    }
}
