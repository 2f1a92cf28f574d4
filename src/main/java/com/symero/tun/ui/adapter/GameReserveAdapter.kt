/*
 * Binds each reservation entry (icon, online time, name and booking count) into a row, and lets
 * the row's button toggle that reservation on the server. convert draws the button from
 * item.favorite and wires its click to orderAreaServer. orderAreaServer calls bookGame or
 * unBookGame depending on the current flag. On success the handler flips favorite and redraws the
 * list, so the button shows the new state on the next bind. Failures only show a toast and leave
 * the item unchanged. LoadMoreModule adds the base library's paging support to the adapter.
 */
package com.symero.tun.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.imageloader.ImageLoaderUtil
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.ReserveData

class GameReserveAdapter(layoutInt: Int, data: MutableList<ReserveData.Reserve>?) :
    BaseQuickAdapter<ReserveData.Reserve, BaseViewHolder>(layoutInt, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ReserveData.Reserve) {
        ImageLoaderUtil.getImageLoader()?.loadImageViewLoading(
            context,
            item.icon,
            holder.getView<ImageView>(R.id.timeImg),
            R.mipmap.defalutgame,
            R.mipmap.defalutgame
        )

        holder?.setText(R.id.time, item.online_time)
        holder?.setText(R.id.gameName, item.name)
        holder?.setText(R.id.personCount, "已有" + item.favorite_count + "人预约")
        // Only favorite values 0 and 1 set the button; any other value leaves the text and
        // background that the recycled view already had.
        when (item.favorite) {
            0 -> {
                holder?.setText(R.id.btnSure, "预约")
                holder?.setBackgroundResource(R.id.btnSure, R.drawable.bg_text)
            }
            1 -> {
                holder?.setText(R.id.btnSure, "已预约")
                holder?.setBackgroundResource(R.id.btnSure, R.drawable.bg_text_gray)
            }
        }

        // The listener is replaced on every bind, so a recycled view always acts on the item it
        // currently shows.
        holder.getView<TextView>(R.id.btnSure).setOnClickListener({
            orderAreaServer(item)
        })

    }

    private fun orderAreaServer(item: ReserveData.Reserve) {

        // The request follows the flag at click time: 0 books, 1 cancels, and any other value
        // sends nothing.
        when (item.favorite) {
            0 -> {
                NetWokeAgent.bookGame(
                    item.id,
                    object : SimpleJsonResponseHandler() {
                        override fun success() {
                            // Local state changes only after the server confirms;
                            // notifyDataSetChanged rebinds every row, not just this one.
                            item.favorite = 1
                            notifyDataSetChanged()
                        }

                        override fun failed(r: FailedResult?) {
                            ToastUtils.showShort("预约失败")
                        }
                    })
            }
            1 -> {
                NetWokeAgent.unBookGame(
                    item.id,
                    object : SimpleJsonResponseHandler() {
                        override fun success() {
                            item.favorite = 0
                            notifyDataSetChanged()
                        }

                        override fun failed(r: FailedResult?) {
                            ToastUtils.showShort("取消预约失败")
                        }
                    })
            }
        }
    }

}
