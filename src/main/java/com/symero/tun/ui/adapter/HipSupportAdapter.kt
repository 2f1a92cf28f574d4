/*
 * Lists the help center's common questions, one row per HelperTtem showing its postTitle. The list
 * passed in is copied with toMutableList, so later changes to the caller's list don't reach the
 * adapter.
 */
package com.symero.tun.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.HelperListData

/**
 * 帮助中心 常见问题
 */
class HipSupportAdapter(layoutInt: Int, data: List<HelperListData.HelperTtem>) :
    BaseQuickAdapter<HelperListData.HelperTtem, BaseViewHolder>(layoutInt, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: HelperListData.HelperTtem) {
        holder.setText(R.id.tv_title, item.postTitle)
    }
}
