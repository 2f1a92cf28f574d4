/*
 * Shows a list of games with icon, name, a download or install status line, a progress bar and
 * either a selection checkbox (in editor mode) or an action button. updateProgress(DownloadInfo)
 * finds a row by download URL, stores the info and turns its status into a state.
 * updateProgress(GameListData) marks a row as downloading, and updateInstallPg stores unzip
 * progress by position. Each of them calls notifyItemChanged, so convert redraws the row from
 * item.state. checkedMap and editorState are shared with convert, and after every checkbox change
 * the number of checked rows is posted on EventBus.
 */
package com.symero.tun.ui.adapter

import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.download.DownloadInfo
import com.symero.tun.event.GameDownLoadUpdateCheckedEvent
import com.symero.tun.model.GameListData

import org.greenrobot.eventbus.EventBus
import com.symero.tun.common.constant.GameItemStatus

class DownloadAdapter(layoutInt: Int, data: MutableList<GameListData>) : BaseGameAdapter(layoutInt, data), IGameUpdate{

    /**
     * Keys are adapter positions at the time of checking and values are the items bound there; its
     * size is the count sent in GameDownLoadUpdateCheckedEvent.
     */
    var checkedMap: MutableMap<Int, GameListData> = mutableMapOf()
    /**
     * Read only in convert, so a row shows the new mode only after it is rebound.
     */
    var editorState: Boolean = false



    override fun convert(helper: BaseViewHolder, item: GameListData) {
        // The default game image serves as both the placeholder and the error image; if
        // getImageLoader() returns null, no image is loaded.
        ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(context, item.gameIconUrl, helper.getView(R.id.iv_app_icon), R.mipmap.defalutgame, R.mipmap.defalutgame)
        helper.setText(R.id.tv_app_name, item.gname).getView<TextView>(R.id.tv_app_name).invalidate()
        // The listener is replaced on every bind, so it always acts on the item and position of
        // the current binding.
        helper.getView<CheckBox>(R.id.checkBox_select).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // When a new position is checked, every position already in checkedMap is rebound
                // first, and only then is the new one added.
                if (!checkedMap.containsKey(helper.adapterPosition)) {
                    checkedMap.keys.forEach {
                        notifyItemChanged(it)
                    }
                }
                checkedMap[helper.adapterPosition] = item
            } else {
                if (checkedMap.containsKey(helper.adapterPosition)) {
                    checkedMap.remove(helper.adapterPosition)
                }
            }
            EventBus.getDefault().post(GameDownLoadUpdateCheckedEvent(checkedMap.size))
        }
        // The listener is attached before this assignment, so a changed value here also runs it;
        // that writes back or removes the same key and posts the count again.
        helper.getView<CheckBox>(R.id.checkBox_select).isChecked = checkedMap.containsKey(helper.adapterPosition)

        // Exactly one of the checkbox and the action button is visible, depending on editorState.
        if (editorState) {
            helper.setVisible(R.id.checkBox_select, true)
            helper.setVisible(R.id.action_bt, false)
        } else {
            helper.setVisible(R.id.checkBox_select, false)
            helper.setVisible(R.id.action_bt, true)
        }

        // The states come from updateProgress(DownloadInfo): "download" gives STATE_DOWNLOADING, "pause" STATE_PAUSE,
        // "over" STATE_INSTALL, "error" STATE_ERROR. Here STATE_UNZIPPING is drawn with item.progress, and other states change
        // nothing.
        when (item.state) {
            GameItemStatus.STATE_DOWNLOADING -> {
                helper.setText(R.id.action_bt, "暂停")
                // updateProgress(GameListData) sets STATE_DOWNLOADING before any info may have arrived; such a
                // row waits, with an empty bar.
                if (item.info?.pendingTag != false) {
                    helper.setText(R.id.traffic_tv, "等待下载")
                } else {
                    // Percent is progress * 100 / total, cut by toInt: 512 of 2048 gives 25, so
                    // the text reads "下载中(25%)" followed by the speed.
                    helper.setText(R.id.traffic_tv, "下载中(" + (item.info!!.progress * 100 / item.info!!.total).toInt() + "%)  " + item.info!!.speed)
                }
                // The bar gets the same percentage, or 0 when no info has been stored yet.
                helper.setVisible(R.id.update_pb, true).setBackgroundResource(R.id.action_bt, R.drawable.btn_area_speed_press).getView<ProgressBar>(R.id.update_pb).progress = item.info?.let { (it.progress * 100 / it.total).toInt() } ?: 0
            }
            GameItemStatus.STATE_PAUSE -> {
                helper.setText(R.id.action_bt, "继续").setVisible(R.id.update_pb, false).setText(R.id.traffic_tv, "下载暂停").setBackgroundResource(R.id.action_bt, R.drawable.btn_area_download_press)
            }
            GameItemStatus.STATE_UNZIPPING->{
                helper.setText(R.id.action_bt,"安装中");
                helper.setText(R.id.traffic_tv, "正在为您解压...")
                        .setVisible(R.id.update_pb, true)
                        .setBackgroundResource(R.id.action_bt, R.drawable.btn_area_speed_press)
                        .itemView.findViewById<ProgressBar>(R.id.update_pb).progress=(item.progress)
            }
            GameItemStatus.STATE_INSTALL -> {
                // The bar is hidden and reset to 0, so a rebound row starts from an empty bar.
                helper.setText(R.id.action_bt, "安装").setText(R.id.traffic_tv, "下载完成").setVisible(R.id.update_pb, false).setBackgroundResource(R.id.action_bt, R.drawable.btn_area_update_press).getView<ProgressBar>(R.id.update_pb).progress = 0
            }
            GameItemStatus.STATE_ERROR -> {
                helper.setText(R.id.action_bt, "失败").setText(R.id.traffic_tv, "失败请重试").setVisible(R.id.update_pb, false).setBackgroundResource(R.id.action_bt, R.drawable.btn_area_default_press)
            }
            else -> {

            }
        }
    }

    /**
     * 将该游戏标记为下载中并刷新
     */
    override fun updateProgress(gameItem: GameListData) {
        // The row is found with equals; an item that is not in data leaves everything unchanged.
        val indexOf = data.indexOf(gameItem)
        if (indexOf >= 0) {
            gameItem.state = GameItemStatus.STATE_DOWNLOADING
            data[indexOf] = gameItem
            notifyItemChanged(indexOf)
        }
    }
    /*下载更新UI*/
    override fun updateProgress(info: DownloadInfo) {
        val size = data.size
        if (size > 0) {
            for (i in data.indices) {
                val gameData = data[i]
                // Matches on the download URL and updates only the first matching row. "cancel"
                // restores initState, and unknown statuses give STATE_DOWNLOAD.
                if (gameData.update.gameDownload1 == info.url) {
                    // The stored info is what convert reads for pendingTag, progress, total and
                    // speed.
                    data[i].info = info
                    data[i].state = when (info.downloadStatus) {
                        "download" -> GameItemStatus.STATE_DOWNLOADING
                        "pause" -> GameItemStatus.STATE_PAUSE
                        "over" -> GameItemStatus.STATE_INSTALL
                        "error" -> GameItemStatus.STATE_ERROR
                        "cancel" -> data[i].initState
                        else -> GameItemStatus.STATE_DOWNLOAD
                    }
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * position must be a valid index into data, or the write fails; the row then switches to unzip
     * drawing only if its state is STATE_UNZIPPING.
     */
    override fun updateInstallPg(progress: Int, position: Int) {
        data[position].progress=progress
        notifyItemChanged(position)
    }


}
