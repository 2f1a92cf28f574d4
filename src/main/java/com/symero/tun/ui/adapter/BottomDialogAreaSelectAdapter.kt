/*
 * Binds area items to checkbox rows where only one can be chosen. Tapping a row stores its adapter
 * position in checkedMap, refreshes the previously chosen row so it redraws unchecked, and reports
 * to the listener through select or uncheck. Each bind restores the box from checkedMap. When
 * setCurrentArea was given a non-empty name, only the row whose area_name matches it exactly stays
 * enabled.
 */
package com.symero.tun.ui.adapter

import android.text.TextUtils
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.model.GameAreaData

class BottomDialogAreaSelectAdapter(layoutId: Int, data: MutableList<GameAreaData>?) :
    BaseQuickAdapter<GameAreaData, BaseViewHolder>(layoutId, data) {

    /**
     * Maps adapter position to a checked flag; this code writes only true and leaves at most one
     * entry after any check.
     */
    var checkedMap: MutableMap<Int, Boolean> = HashMap()
    private var currentArea: String? = null

    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null

    fun setCurrentArea(area: String?) {
        this.currentArea = area
    }

    override fun convert(helper: BaseViewHolder, item: GameAreaData) {

        helper.setText(R.id.tv_name, item.area_name)

        if (!TextUtils.isEmpty(currentArea)) {
            helper.getView<CheckBox>(R.id.tv_name).isEnabled = item.area_name == currentArea
        }

        helper.getView<CheckBox>(R.id.tv_name).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Example: position 2 is stored and 5 is tapped, so row 2 is refreshed and the map
                // becomes {5=true}; row 2 then binds with no entry and shows unchecked.
                if (!checkedMap.containsKey(helper.adapterPosition)) {
                    for (number in checkedMap.keys) {
                        notifyItemChanged(number)
                    }
                }
                checkedMap.clear()
                checkedMap[helper.adapterPosition] = true
                mOnCheckedChangeListener?.select(item)
                LogUtils.i("select" + item.area_name)
            } else {
                // Unchecks for any other position change nothing and do not reach the listener.
                if (checkedMap.containsKey(helper.adapterPosition)) {
                    checkedMap.remove(helper.adapterPosition)
                    mOnCheckedChangeListener?.uncheck()

                    LogUtils.i("uncheck" + item.area_name)
                }
            }

        }
        if (checkedMap.containsKey(helper.adapterPosition)) {
            helper.getView<CheckBox>(R.id.tv_name).isChecked = checkedMap[helper.adapterPosition]!!
        } else {
            helper.getView<CheckBox>(R.id.tv_name).isChecked = false
        }

    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.mOnCheckedChangeListener = listener
    }

    interface OnCheckedChangeListener {
        fun select(gameArea: GameAreaData)
        fun uncheck()
    }

}
