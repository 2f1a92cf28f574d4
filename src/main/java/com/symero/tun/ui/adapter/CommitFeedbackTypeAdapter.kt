/*
 * Binds feedback type items to checkbox rows where at most one is checked. checkedMap maps the
 * chosen row's adapter position to its type, so callers read the choice from it; no listener is
 * notified.
 */
package com.symero.tun.ui.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.model.FeedbackTypeDataLite

class CommitFeedbackTypeAdapter(layoutId: Int, data: MutableList<FeedbackTypeDataLite>?) :
    BaseQuickAdapter<FeedbackTypeDataLite, BaseViewHolder>(layoutId, data) {

    var checkedMap: MutableMap<Int, Int> = HashMap()

    override fun convert(helper: BaseViewHolder, item: FeedbackTypeDataLite) {

        helper.setText(R.id.tv_name, item.name)

        helper.getView<CheckBox>(R.id.tv_name)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // A newly chosen row refreshes the previously stored rows so they rebind
                    // unchecked. The map is then reduced to this row alone.
                    if (!checkedMap.containsKey(helper.adapterPosition)) {
                        for (number: Int in checkedMap.keys) {
                            notifyItemChanged(number)
                        }
                    }
                    checkedMap.clear()
                    checkedMap[helper.adapterPosition] = item.type
                } else {
                    if (checkedMap.containsKey(helper.adapterPosition)) {
                        checkedMap.remove(helper.adapterPosition)
                    }
                }
            }
        // The checked state depends only on whether the key is present, not on the stored type
        // value.
        helper.getView<CheckBox>(R.id.tv_name)
            .isChecked = checkedMap.containsKey(helper.adapterPosition)
    }

}
