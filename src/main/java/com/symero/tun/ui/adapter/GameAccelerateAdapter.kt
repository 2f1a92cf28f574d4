/*
 * Binds each GameListData to a game card whose action area follows the item's state, and moves
 * rows through download states as events arrive. convert first resets the shared widgets and stops
 * any running timer, because holders are recycled, and then the state branch changes only what
 * differs. Clicks on four child views all go to the one OnItemClickListener with the holder's
 * position, so the listener tells them apart by view. updateInstallPg and both updateProgress
 * overloads change items in data and then call notifyItemChanged, which re-runs convert for that
 * row.
 */
package com.symero.tun.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.Chronometer

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.download.DownloadInfo
import com.symero.tun.model.GameListData
import com.symero.tun.tools.GameItemViewHolderHelper
import com.symero.tun.common.constant.GameItemStatus

class GameAccelerateAdapter(layoutInt: Int, data: MutableList<GameListData>) : BaseGameAdapter(layoutInt, data), IGameUpdate {

    /**
     * Set by setOnClickListener. While it is null, every click handler below does nothing because
     * of the safe call.
     */
    private var mItemClickListener: OnItemClickListener? = null
    /**
     * Holds the chronometer of the most recently bound row in STATE_ACCELERATING. If several rows are in
     * that state, only the last one bound is kept.
     */
    var chronometer: Chronometer? = null

    override fun convert(helper: BaseViewHolder, item: GameListData) {
        // A null image loader skips the icon load, because of the safe call. The default image is
        // used both as placeholder and on error.
        ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(context, item.gameIconUrl,
                helper.getView(R.id.grid_img), R.mipmap.defalutgame, R.mipmap.defalutgame)

        helper.setText(R.id.grid_tv, item.gname)
        helper.setText(R.id.tv_game_heat, item.degreeOfHeat)
        helper.setText(R.id.tv_tag,item.toTags())
        // These defaults are applied on every bind, so a recycled holder does not keep the
        // visibility or colours of the state it showed before. The when block below overrides only
        // what differs.
        helper.setTextColor(R.id.action_bt, Color.WHITE)
        helper.setVisible(R.id.iv_speed_loading, false)
        helper.setVisible(R.id.pb_download, false)
        helper.setVisible(R.id.action_bt, true)
        helper.setVisible(R.id.iv_lightning, false)
        helper.setVisible(R.id.cl_action, false)

        // The timer is stopped before the state branch. A recycled row that was timing therefore
        // stops, unless the STATE_ACCELERATING branch starts it again on this same helper.
        val itemHelper = GameItemViewHolderHelper(helper)
                .stopChronometer()

        helper.getView<Button>(R.id.action_bt).setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it follows
            // later moves of the row.
            mItemClickListener?.onClick(it, helper.adapterPosition)
        }

        helper.getView<Button>(R.id.delete_bt).setOnClickListener {
            mItemClickListener?.onClick(it, helper.adapterPosition)
        }

        helper.getView<View>(R.id.pb_download).setOnClickListener {
            mItemClickListener?.onClick(it, helper.adapterPosition)
        }

        helper.getView<View>(R.id.cl_action).setOnClickListener {
            mItemClickListener?.onClick(it, helper.adapterPosition)
        }

        // STATE_ACCELERATE and STATE_DOWNLOAD share the visible action button. STATE_ACCELERATING hides it and shows
        // cl_action with a running timer. Any other state gets the grey uninstalled look.
        when (item.state) {
            GameItemStatus.STATE_ACCELERATE,
            GameItemStatus.STATE_DOWNLOAD -> {
                helper.setText(R.id.action_bt, "加速")
                helper.setVisible(R.id.action_bt, true)
                helper.setVisible(R.id.cl_action, false)
                helper.setVisible(R.id.iv_lightning, true)
                helper.setBackgroundResource(R.id.action_bt, R.drawable.btn_bg_spend)
                helper.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.color_white))
            }
            // The background and text colour are set on action_bt even though this branch hides
            // it.
            GameItemStatus.STATE_ACCELERATING -> {
                helper.setVisible(R.id.action_bt, false)
                helper.setVisible(R.id.cl_action, true)
                helper.setVisible(R.id.iv_speed_loading, true)
                helper.setBackgroundResource(R.id.action_bt, R.drawable.speed_loading_btn)
                helper.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.color_white))

                // startChronometer returns the helper, whose chronometer is the one just started
                // for this row.
                this.chronometer = itemHelper
                        .startChronometer()
                        .chronometer
            }
            else -> {
                // iv_lightning stays hidden and action_bt stays visible from the reset above.
                helper.setText(R.id.action_bt, "未安装")
                helper.setBackgroundResource(R.id.action_bt, R.drawable.none_btn)
                helper.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.text_gray))
            }
        }
    }


    /**
     * position must be a valid index into data, or the list access throws. Only that one row is
     * re-bound.
     */
    override fun updateInstallPg(progress: Int, position: Int) {
        data[position].progress = progress
        notifyItemChanged(position)
    }

    /**
     * Every row whose download address and name both match is set to STATE_DOWNLOADING, not just the first. The
     * dataSize check is needed because a do-while body runs once before its test.
     */
    override fun updateProgress(gameItem: GameListData) {
        val dataSize  = data.size
        var i = 0
        if(dataSize>0){
            do{
                // A match needs both the download address and the name. A row with the same
                // gameDownload1 but a different gname is left as it is.
                if(data[i].update.gameDownload1 == gameItem.update.gameDownload1 && data[i].gname == gameItem.gname){
                    data[i].state = GameItemStatus.STATE_DOWNLOADING
                    notifyItemChanged(i)
                }
                i++
            }while(i<dataSize)
        }
    }

    /**
     * This overload matches on the URL only and stops at the first matching row. For example, if
     * rows 2 and 5 share info.url, only row 2 gets the new info and state.
     */
    override fun updateProgress(info: DownloadInfo) {
        val dataSize  = data.size
        var i = 0
        if(dataSize>0){
            do{
                if(data[i].update.gameDownload1 == info.url){
                    // The DownloadInfo is attached to the row before the status mapping, whatever
                    // the status turns out to be.
                    data[i].info = info

                    // Cancel restores the row's initState, and any unlisted status falls back to
                    // STATE_DOWNLOAD.
                    when(info.downloadStatus){
                        "download" -> data[i].state = GameItemStatus.STATE_DOWNLOADING
                        "error" -> data[i].state = GameItemStatus.STATE_ERROR
                        "over" -> data[i].state = GameItemStatus.STATE_INSTALL
                        "pause" -> data[i].state = GameItemStatus.STATE_PAUSE
                        "cancel" -> data[i].state = data[i].initState
                        else->{
                            data[i].state = GameItemStatus.STATE_DOWNLOAD
                        }
                    }

                    notifyItemChanged(i)
                    // The return ends the scan, so no later row with the same URL is changed.
                    return
                }
                i++
            }while(i<dataSize)
        }
    }

    /**
     * Replaces any listener set earlier. Only one is kept.
     */
    fun setOnClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * Gets the clicked view, so callers tell action_bt, delete_bt, pb_download and cl_action apart
     * by view id.
     */
    interface OnItemClickListener {
        fun onClick(view: View, position: Int)
    }
}
