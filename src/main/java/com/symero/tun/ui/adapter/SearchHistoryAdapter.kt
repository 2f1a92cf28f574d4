/*
 * Binds each keyword string to tv_history. The mutable list passed in is given straight to
 * BaseQuickAdapter as its data.
 */
package com.symero.tun.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R

/**
 * Search history chips: one keyword a row.
 */
class SearchHistoryAdapter(layoutInt: Int, data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutInt, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history, item)
    }
}
