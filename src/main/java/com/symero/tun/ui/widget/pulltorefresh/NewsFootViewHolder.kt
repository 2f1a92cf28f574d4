/*
 * Footer row of a load-more list that switches three views according to the load state passed to
 * onBindViewHolder. The views are looked up once in init and reused on every bind.
 */
package com.symero.tun.ui.widget.pulltorefresh

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R

class NewsFootViewHolder(itemView: View) : LoadMoreWrapper.FootViewHolder(itemView) {

    var pbLoading: ProgressBar? = null//加载进度图标
    var tvLoading: TextView? = null//加载文字
    var llEnd: LinearLayout? = null//结束布局

    /**
     * The !! calls in onBindViewHolder require the footer layout to contain all three ids.
     */
    init {
        pbLoading = itemView.findViewById(R.id.pb_loading)
        tvLoading = itemView.findViewById(R.id.tv_loading)
        llEnd = itemView.findViewById(R.id.ll_end)
    }

    /**
     * State codes read by onBindViewHolder: 1 means loading, 2 means complete and 3 means end.
     */
    companion object {
        public final val LOADING: Int = 1                   //状态1,上拉加载
        public final val LOADING_COMPLETE: Int = 2          //状态2,加载完成
        public final val LOADING_END: Int = 3               //状态3，加载结束

    }

    /**
     * Loading shows the spinner and text. Complete hides them but keeps their space. End removes
     * them and shows the end layout. Any other value leaves the views unchanged, and the holder
     * argument is not used.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, loadState: Int, position: Int) {

        if (loadState== LOADING) {//正在加载
            pbLoading!!.visibility = View.VISIBLE
            tvLoading!!.visibility = View.VISIBLE
            llEnd!!.visibility = View.GONE
        } else if (loadState== LOADING_COMPLETE) {//加载完成
            pbLoading!!.visibility = View.INVISIBLE
            tvLoading!!.visibility = View.INVISIBLE
            llEnd!!.visibility = View.GONE
        } else if (loadState== LOADING_END) {//加载结束
            pbLoading!!.visibility = View.GONE
            tvLoading!!.visibility = View.GONE
            llEnd!!.visibility = View.VISIBLE
        }
    }


}
