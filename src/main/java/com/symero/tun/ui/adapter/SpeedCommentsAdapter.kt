/*
 * Binds review tags as checkboxes whose checked state is kept in each item's state field.
 */
package com.symero.tun.ui.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.SpeedCommentsData

/**
 * 网吧评价
 *
 */
class SpeedCommentsAdapter(layoutInt: Int, data: MutableList<SpeedCommentsData>) :
    BaseQuickAdapter<SpeedCommentsData, BaseViewHolder>(layoutInt, data) {
    override fun convert(helper: BaseViewHolder, item: SpeedCommentsData) {
        helper.setText(R.id.tv_name, item.text)

        // The new listener is attached before isChecked is set, so a recycled CheckBox writes the
        // restored value into this item rather than the previous row's.
        helper.getView<CheckBox>(R.id.tv_name).setOnCheckedChangeListener { compoundButton, b -> item.state = b }
        helper.getView<CheckBox>(R.id.tv_name).isChecked=item.state
    }


}
