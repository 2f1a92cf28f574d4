/*
 * Shows game update rows, each with an icon, a name, a selection checkbox in editor mode, and an
 * action button whose label, colour, status text and progress bar follow the row's state. Download
 * progress arrives through updateProgress(DownloadInfo), which finds the row holding a matching
 * update URL, turns the status string into a state and redraws only that row. Unzip progress
 * arrives through updateInstallPg. Selection is kept in checkedMap, keyed by adapter position, and
 * each checkbox change posts the selected count on the default EventBus.
 */
package com.symero.tun.ui.adapter

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.download.DownloadInfo
import com.symero.tun.event.GameDownLoadUpdateCheckedEvent
import com.symero.tun.model.GameListData

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import com.symero.tun.common.constant.GameItemStatus

class UpdateAdapter(layoutInt: Int, data: MutableList<GameListData>) : BaseQuickAdapter<GameListData, BaseViewHolder>(layoutInt, data),
        IGameUpdate {


    /**
     * When true, convert shows the checkbox and hides the action button. Rows already on screen
     * change only after they are redrawn.
     */
    var editorState: Boolean = false

    /**
     * Keys are adapter positions taken when a box is checked. Nothing in this class shifts them
     * when rows move.
     */
    var checkedMap: MutableMap<Int, GameListData> = HashMap()

    override fun convert(helper: BaseViewHolder, item: GameListData) {
        //图标

        ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(context, item.gameIconUrl, helper.getView<ImageView>(R.id.iv_app_icon), R.mipmap.defalutgame, R.mipmap.defalutgame)
        val tv_app_name = helper.setText(R.id.tv_app_name, item.gname).getView<TextView>(R.id.tv_app_name)
        tv_app_name.invalidate()

        // The listener is attached before the isChecked assignment below, so a recycled box whose
        // old checked state differs fires it. The new value matches checkedMap, so it only re-puts
        // the same item or skips a removal, then posts an unchanged count.
        helper.getView<CheckBox>(R.id.checkBox_select).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Checking a new position redraws every row that is already selected. The
                // containsKey guard keeps a re-check of the same position from redrawing them
                // again.
                if (!checkedMap.containsKey(helper.adapterPosition)) {
                    for (it in checkedMap.keys) {
                        this.notifyItemChanged(it)
                    }
                }
                checkedMap.put(helper.adapterPosition, item)
            } else {
                if (checkedMap.containsKey(helper.adapterPosition)) {
                    checkedMap.remove(helper.adapterPosition)
                }
            }
            // The event carries the running count. For example, checking two rows and then
            // unchecking one posts 1, 2, 1.
            EventBus.getDefault().post(GameDownLoadUpdateCheckedEvent(checkedMap.size))
        }
        helper.getView<CheckBox>(R.id.checkBox_select).isChecked = checkedMap.containsKey(helper.adapterPosition)

        if (editorState) {
            helper.setVisible(R.id.checkBox_select, true)
            helper.setVisible(R.id.action_bt, false)
        } else {
            helper.setVisible(R.id.checkBox_select, false)
            helper.setVisible(R.id.action_bt, true)
        }

        //下载状态更新
        when (item.state) {
            //检查更新
            GameItemStatus.STATE_UPDATE -> {
                helper.setText(R.id.action_bt, "更新")
                        .setText(R.id.traffic_tv, "")
                        .setVisible(R.id.update_pb, false)
                        .setBackgroundResource(R.id.action_bt, R.drawable.btn_bg_updata)
            }
            //下载中
            GameItemStatus.STATE_DOWNLOADING -> {
                helper.setText(R.id.action_bt, "暂停")

                // updateProgress(GameListData) sets STATE_DOWNLOADING before any info may have arrived; such a
                // row waits, with an empty bar.
                if (item.info?.pendingTag != false) {
                    helper.setText(R.id.traffic_tv, "等待下载")
                } else {
                    // This is an integer percentage, for example 512 of 2048 bytes gives 25, shown
                    // with the speed text.
                    var progress = (item.info!!.progress * 100 / item.info!!.total).toInt()
                    helper.setText(R.id.traffic_tv, "下载中(" + progress + "%)  " + item.info!!.speed)

                }
                // The bar uses the same percentage, or 0 when no info has arrived.
                helper.setVisible(R.id.update_pb, true).setBackgroundResource(R.id.action_bt, R.drawable.btn_area_speed_press)
                    .getView<ProgressBar>(R.id.update_pb).setProgress(item.info?.let { (it.progress * 100 / it.total).toInt() } ?: 0)
            }
            //暂停下载
            GameItemStatus.STATE_PAUSE -> {
                helper.setText(R.id.action_bt, "继续")
                        .setVisible(R.id.update_pb, false)
                        .setText(R.id.traffic_tv, "下载暂停")
                        .setBackgroundResource(R.id.action_bt, R.drawable.btn_area_download_press)
            }
            //等待安装
            GameItemStatus.STATE_INSTALL -> {
                helper.setText(R.id.action_bt, "安装")
                        .setText(R.id.traffic_tv, "下载完成")
                        .setVisible(R.id.update_pb, false)
                        .setBackgroundResource(R.id.action_bt, R.drawable.btn_area_update_press).getView<ProgressBar>(R.id.update_pb).setProgress(0)
            }
            //下载失败
            GameItemStatus.STATE_ERROR -> {
                helper.setText(R.id.action_bt, "失败")
                        .setText(R.id.traffic_tv, "失败请重试")
                        .setVisible(R.id.update_pb, false)
                        .setBackgroundResource(R.id.action_bt, R.drawable.btn_area_default_press)

            }

            //安装中
            GameItemStatus.STATE_UNZIPPING -> {
                helper.setText(R.id.action_bt, "安装中")
                // The bar shows item.progress exactly as updateInstallPg stored it, with no
                // scaling.
                helper.setText(R.id.traffic_tv, "正在为您解压...")
                        .setVisible(R.id.update_pb, true)
                        .setBackgroundResource(R.id.action_bt, R.drawable.btn_area_speed_press).getView<ProgressBar>(R.id.update_pb).setProgress(item.progress)

            }

        }
    }


    override fun updateProgress(gameItem: GameListData) {
        // The row is found by GameListData equality, and the search is repeated for each use
        // below.
        if (data.indexOf(gameItem) >= 0) {
            gameItem.state = GameItemStatus.STATE_DOWNLOADING
            data[data.indexOf(gameItem)] = gameItem
            notifyItemChanged(data.indexOf(gameItem))
        }
    }

    //更新列表中的更新进度
    override fun updateProgress(info: DownloadInfo) {
        val size = data.size
        if (size > 0) {
            for (i in 0 until size) {
                var item = data[i]
                // Rows are searched in order, and the first area whose gameDownload1 equals
                // info.url wins. The method returns there, so a later row with the same URL keeps
                // its old state.
                for(it in item.originalArea){
                    if (it.update.gameDownload1 == info.url) {

                        item.info = info
                        // The row takes the update of the matched area, so later actions on it
                        // refer to that area's download.
                        item.update = it.update

                        // "cancel" restores the row's initial state; any unrecognised status falls
                        // back to STATE_UPDATE.
                        item.state = when (info.downloadStatus) {
                            "error" -> GameItemStatus.STATE_ERROR
                            "download" -> GameItemStatus.STATE_DOWNLOADING
                            "pause" -> GameItemStatus.STATE_PAUSE
                            "over" -> GameItemStatus.STATE_INSTALL
                            "cancel" -> item.initState
                            else -> GameItemStatus.STATE_UPDATE
                        }
                        notifyItemChanged(i)
                        return
                    }
                }
            }
        }
    }

    /**
     * position must be a valid index in data; item.progress is only displayed while the row is in
     * STATE_UNZIPPING.
     */
    fun updateInstallPg(progress: Int, position: Int) {
        // position is not checked against data, so an out-of-range index throws here before
        // anything is redrawn.
        var item = data[position]
        item.progress = progress
        notifyItemChanged(position)
    }


}
