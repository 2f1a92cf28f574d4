/*
 * Binds ranked game rows. The action area follows the item's state as in GameAccelerateAdapter,
 * and each row also gets a rank badge taken from its adapter position. convert resets the shared
 * widgets and stops any timer before the position and state branches, because holders are
 * recycled. The updateProgress overloads and updateInstallPg change items in data and call
 * notifyItemChanged for the affected row, which re-runs convert.
 */
package com.symero.tun.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.Chronometer
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.download.DownloadInfo
import com.symero.tun.model.GameListData
import com.symero.tun.tools.GameItemViewHolderHelper
import com.symero.tun.common.constant.GameItemStatus

open class GameListAdapter(layoutInt: Int, data: MutableList<GameListData>) : BaseGameAdapter(layoutInt, data), IGameUpdate {
    /**
     * Holds the chronometer of the last row bound in STATE_ACCELERATING. Earlier ones are not kept.
     */
    var chronometer: Chronometer? = null

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: GameListData) {
        ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(context, item.gameIconUrl,
                helper.getView(R.id.grid_img), R.mipmap.defalutgame, R.mipmap.defalutgame)

        helper.setText(R.id.grid_tv, item.gname)
        helper.setText(R.id.tv_game_heat, item.degreeOfHeat)
        // Only text longer than 7 characters sets isSelected. For example, an 8-character heat
        // string is selected and a 7-character one is not.
        if (item.degreeOfHeat.length > 7)
            helper.getView<TextView>(R.id.tv_game_heat).isSelected = true
        helper.setText(R.id.tv_tag, item.toTags())
        helper.setTextColor(R.id.action_bt, Color.WHITE)
        helper.setVisible(R.id.iv_speed_loading, false)
        helper.setVisible(R.id.pb_download, false)
        helper.setVisible(R.id.action_bt, true)
        helper.setVisible(R.id.cl_action, false)
        // The timer is stopped first, so only a row bound in STATE_ACCELERATING runs it again, on
        // this same helper.
        val itemHelper = GameItemViewHolderHelper(helper)
                .stopChronometer()

        // Positions 0, 1 and 2 show medal images, and later rows show their 1-based number. For
        // example, position 4 shows "5". For the top three, tv_progress is made INVISIBLE, so it
        // keeps its space.
        when (helper.adapterPosition) {
            0 -> {
                helper.setVisible(R.id.iv_progress, true)
                helper.getView<TextView>(R.id.tv_progress).visibility = View.INVISIBLE
                helper.setBackgroundResource(R.id.iv_progress, R.mipmap.icon_one)
            }
            1 -> {
                helper.setVisible(R.id.iv_progress, true)
                helper.getView<TextView>(R.id.tv_progress).visibility = View.INVISIBLE
                helper.setBackgroundResource(R.id.iv_progress, R.mipmap.icon_two)
            }
            2 -> {
                helper.setVisible(R.id.iv_progress, true)
                helper.getView<TextView>(R.id.tv_progress).visibility = View.INVISIBLE
                helper.setBackgroundResource(R.id.iv_progress, R.mipmap.icon_three)
            }
            else -> {
                helper.setVisible(R.id.iv_progress, false)
                helper.setVisible(R.id.tv_progress, true)
                helper.setText(R.id.tv_progress, "${helper.adapterPosition + 1}")
            }
        }

        // This list also treats STATE_DEFAULT like STATE_ACCELERATE and STATE_DOWNLOAD. STATE_ACCELERATING keeps the button shown with its
        // own label and adds cl_action.
        when (item.state) {
            GameItemStatus.STATE_DEFAULT,
            GameItemStatus.STATE_ACCELERATE,
            GameItemStatus.STATE_DOWNLOAD -> {
                helper.setText(R.id.action_bt, "加速")
                helper.setBackgroundResource(R.id.action_bt, R.drawable.btn_bg_spend)
                helper.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.color_white))
            }
            GameItemStatus.STATE_ACCELERATING -> {
                helper.setText(R.id.action_bt, "加速中")
                helper.setVisible(R.id.iv_speed_loading, true)
                helper.setBackgroundResource(R.id.action_bt, R.drawable.speed_loading_btn)
                helper.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.color_white))
                helper.setVisible(R.id.cl_action, true)
                // A later bind of another accelerating row replaces this reference.
                chronometer = itemHelper
                        .startChronometer()
                        .chronometer
            }
            else -> {
                // Any state not listed above, such as downloading or paused, gets the grey label.
                helper.setText(R.id.action_bt, "未安装")
                helper.setBackgroundResource(R.id.action_bt, R.drawable.none_btn)
                helper.setTextColor(R.id.action_bt, ContextCompat.getColor(context, R.color.text_gray))
            }
        }
    }

    /**
     * The row is found with indexOf, so equals decides the match and only the first equal row
     * changes. The passed object itself is marked STATE_DOWNLOADING and stored at that index. If
     * no row is equal, nothing changes, not even gameItem's state.
     */
    override fun updateProgress(gameItem: GameListData) {
        val pos = data.indexOf(gameItem)
        if (pos >= 0) {
            gameItem.state = GameItemStatus.STATE_DOWNLOADING
            data[data.indexOf(gameItem)] = gameItem
            notifyItemChanged(data.indexOf(gameItem))
        }
    }

    /**
     * position must be a valid index into data, or the list access throws.
     */
    override fun updateInstallPg(progress: Int, position: Int) {
        data[position].progress = progress
        notifyItemChanged(position)
    }

    /**
     * Only the first row whose download URL matches is updated. Cancel restores initState, and
     * unlisted statuses become STATE_DOWNLOAD.
     */
    override fun updateProgress(info: DownloadInfo) {
        val dataSize = data.size
        var i = 0
        if(dataSize > 0){
            do{
                if(data[i].update.gameDownload1 == info.url){
                    // The DownloadInfo is attached before the status mapping, whatever the status
                    // is.
                    data[i].info = info

                    when(info.downloadStatus){
                        "download" -> data[i].state = GameItemStatus.STATE_DOWNLOADING
                        "error" -> {
                            data[i].state = GameItemStatus.STATE_ERROR
                        }
                        "over" -> data[i].state = GameItemStatus.STATE_INSTALL
                        "pause" -> data[i].state = GameItemStatus.STATE_PAUSE
                        "cancel" -> data[i].state = data[i].initState
                        else->{
                            data[i].state = GameItemStatus.STATE_DOWNLOAD
                        }
                    }

                    // Only row i is re-bound, and the return below ends the scan.
                    notifyItemChanged(i)
                    return
                }
                i++
            }while(i<dataSize)
        }
    }
}
