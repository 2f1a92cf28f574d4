/*
 * Shows search results as game rows whose action button and chronometer follow each item's state,
 * and updates those rows as download and install events arrive. convert resets each row's views to
 * a default before applying the state. The IGameUpdate methods write new state into the backing
 * list and call notifyItemChanged, so convert is the only place that draws.
 * updateProgress(DownloadInfo) matches rows by download URL and maps the status string to a
 * GameItemStatus constant. updateInstallPg stores progress by position.
 */
package com.symero.tun.ui.adapter

import android.graphics.Color
import android.widget.Chronometer
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.download.DownloadInfo
import com.symero.tun.model.GameListData
import com.symero.tun.tools.GameItemViewHolderHelper
import com.symero.tun.common.constant.GameItemStatus

class GameSearchListAdapter(layoutInt: Int, data: MutableList<GameListData>) : BaseGameAdapter(layoutInt, data), IGameUpdate {

    /**
     * Holds the chronometer from the most recently bound row in STATE_ACCELERATING. Earlier ones are not
     * kept.
     */
    var chronometer: Chronometer? = null


    override fun convert(helper: BaseViewHolder, item: GameListData) {
        helper?.let { holder ->
            item?.let {info ->

                ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(context, info.gameIconUrl, holder.getView<ImageView>(R.id.grid_img),
                        R.mipmap.defalutgame, R.mipmap.defalutgame)

                // Resetting visibility and colour here keeps a recycled view from carrying over
                // the chronometer, spinner or progress bar of the row it showed before.
                holder.setText(R.id.grid_tv, info.gname)
                holder.setTextColor(R.id.action_bt, Color.WHITE)
                holder.setVisible(R.id.iv_speed_loading, false)
                holder.setVisible(R.id.pb_download, false)
                holder.setVisible(R.id.action_bt, true)
                holder.setVisible(R.id.chronometer, false)

                // Any chronometer left running in this view from an earlier bind is stopped first;
                // the state then decides whether a new one starts.
                val itemHelper = GameItemViewHolderHelper(holder).stopChronometer()

                when (info.state) {
                    GameItemStatus.STATE_ACCELERATE, GameItemStatus.STATE_DOWNLOAD -> {
                        holder.setText(R.id.action_bt, "加速")
                        holder.setBackgroundResource(R.id.action_bt, R.drawable.btn_bg_spend)
                        holder.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.color_white))
                    }
                    GameItemStatus.STATE_ACCELERATING -> {
                        holder.setText(R.id.action_bt, "加速中")
                        holder.setVisible(R.id.iv_speed_loading, true)
                        holder.setBackgroundResource(R.id.action_bt, R.drawable.speed_loading_btn)
                        holder.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.color_white))
                        // In STATE_ACCELERATING the button is hidden and the running chronometer takes its
                        // place.
                        holder.setVisible(R.id.action_bt, false)
                        holder.setVisible(R.id.chronometer, true)
                        chronometer = itemHelper.startChronometer().chronometer
                    }
                    else -> {

                        // Every state value not matched above lands here and gets the
                        // not-installed label, background and gray text.
                        holder.setText(R.id.action_bt, "未安装")
                        holder.setBackgroundResource(R.id.action_bt, R.drawable.none_btn)
                        holder.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.text_gray))

                    }
                }
            }

        }
    }

    override fun updateProgress(gameItem: GameListData) {
        // The item is found with equals on GameListData; if it is not in the list nothing changes,
        // otherwise it is marked STATE_DOWNLOADING and its row is redrawn.
        var mIndex = data.indexOf(gameItem)
        if (mIndex >= 0) {
            gameItem.state = GameItemStatus.STATE_DOWNLOADING
            data[data.indexOf(gameItem)] = gameItem
            notifyItemChanged(data.indexOf(gameItem))
        }
    }

    override fun updateProgress(info: DownloadInfo) {
        val size = data.size
        if (size > 0) {

            // Only the first row whose gameDownload1 equals info.url is updated, because the loop
            // breaks after it.
            for (i in 0 until size) {

                if (data[i].update.gameDownload1 == info.url) {
                    data[i].info = info

                    // A null or unrecognised downloadStatus leaves the state at STATE_DOWNLOAD.
                    var state: Int = GameItemStatus.STATE_DOWNLOAD

                    when (info.downloadStatus ?: "") {
                        "pause" -> {
                            state = GameItemStatus.STATE_PAUSE
                        }
                        "download" -> {
                            state = GameItemStatus.STATE_DOWNLOADING
                        }
                        "over" -> {
                            state = GameItemStatus.STATE_INSTALL
                        }
                        "error" -> {
                            state = GameItemStatus.STATE_ERROR
                        }

                        "cancel" -> {
                            // A cancelled download returns the row to the state held in initState;
                            // for comparison, status "over" gives STATE_INSTALL and "error" gives
                            // STATE_ERROR.
                            state = data[i].initState
                        }
                    }

                    data[i].state = state

                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * position must be a valid index into data, or the list access throws
     * IndexOutOfBoundsException; the value is stored on the item and that row is rebound.
     */
    override fun updateInstallPg(progress: Int, position: Int) {
        data[position].progress = progress
        notifyItemChanged(position)
    }


}
