/*
 * Binds game area items to checkbox rows where at most one row is chosen, styling each row by the
 * item's state. The chosen row is tracked by adapter position in checkedMap. Checking a row clears
 * any earlier entry and refreshes that row so it redraws unchecked, and each bind restores the box
 * from the map. A listener registered with setOnCheckedChangeListener gets select with the chosen
 * item, or uncheck when the chosen row is cleared.
 */
package com.symero.tun.ui.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.model.GameAreaData

class DialogAreaSelectAdapter(layoutId: Int, data: MutableList<GameAreaData>?) :
    BaseQuickAdapter<GameAreaData, BaseViewHolder>(layoutId, data) {

    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * Maps adapter position to a checked flag; only true is written here, and after any check at
     * most one entry remains.
     */
    var checkedMap: MutableMap<Int, Boolean> = HashMap()

    override fun convert(helper: BaseViewHolder, item: GameAreaData) {

        helper.setText(R.id.tv_name, item.area_name)
        // Each known state sets a selector background and a matching text color list, so checked
        // and unchecked rows look different for each state. Any other state leaves the view's
        // earlier styling in place.
        when (item.state) {
            GameItemStatus.AreaState.STATE_AREA_SPEED -> {
                helper.setBackgroundResource(
                    R.id.tv_name,
                    R.drawable.item_area_speed_selector_bg
                )
                helper.getView<CheckBox>(R.id.tv_name).setTextColor(
                    context.resources.getColorStateList(
                        R.color.item_area_speed_selector_text_color
                    )
                )
            }
            GameItemStatus.AreaState.STATE_AREA_UPDATE -> {
                helper.setBackgroundResource(
                    R.id.tv_name,
                    R.drawable.item_area_update_selector_bg
                )
                helper.getView<CheckBox>(R.id.tv_name).setTextColor(
                    context.resources.getColorStateList(
                        R.color.item_area_update_selector_text_color
                    )
                )
            }
            GameItemStatus.AreaState.STATE_AREA_DOWNLOAD -> {
                helper.setBackgroundResource(
                    R.id.tv_name,
                    R.drawable.item_area_download_selector_bg
                )
                helper.getView<CheckBox>(R.id.tv_name).setTextColor(
                    context.resources.getColorStateList(
                        R.color.item_area_download_selector_text_color
                    )
                )
            }
            GameItemStatus.AreaState.STATE_AREA_DEFAULT -> {
                helper.setBackgroundResource(
                    R.id.tv_name,
                    R.drawable.item_area_default_selector_bg
                )
                helper.getView<CheckBox>(R.id.tv_name).setTextColor(
                    context.resources.getColorStateList(
                        R.color.item_area_default_selector_text_color
                    )
                )
            }
            else -> {}
        }

        helper.getView<CheckBox>(R.id.tv_name)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // If this row is already stored, nothing needs a refresh. Otherwise every
                    // stored row is refreshed: with {3=true} stored, tapping 7 refreshes row 3 and
                    // leaves {7=true}.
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
                    // Only an uncheck of the stored row counts; unchecks from other rows, such as
                    // a recycled box reset below, change nothing.
                    if (checkedMap.containsKey(helper.adapterPosition)) {
                        checkedMap.remove(helper.adapterPosition)
                        mOnCheckedChangeListener?.uncheck()
                        LogUtils.i("uncheck" + item.area_name)
                    }

                }
            }
        // The stored value is used when the key is present; the !! holds because containsKey was
        // checked just before.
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
