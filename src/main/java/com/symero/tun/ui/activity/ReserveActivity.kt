/*
 * Shows a paged list of games that can be reserved, in a RecyclerView with load-more, plus a
 * banner of featured entries. getInfo loads the first page, replaces the list, fills the banner
 * and decides whether paging is allowed. When the user scrolls, the adapter's load-more callback
 * runs addRequest, which appends later pages. Both paths share the page counter and mData, and
 * they drive the adapter's load-more status. A placeholder view shows an empty or failed result
 * and retries when it is tapped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.symero.tun.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.ReserveData
import com.symero.tun.ui.adapter.GameReserveAdapter
import com.symero.tun.ui.widget.NullDataView
import com.symero.tun.ui.widget.banner.PreImageAdapter
import com.youth.banner.Banner

class ReserveActivity : BaseNavbarActivity() {


    private var gameReserveAdapter: GameReserveAdapter? = null
    /**
     * The next page number to request. It starts at 1 and getInfo resets it. It moves forward only
     * after a success that returned rows, so an empty or failed page is asked for again with the
     * same number.
     */
    private var page: Int = 1
    var emptyDataView: NullDataView? = null

    private var mLoading: Dialog? = null
    private var mTopData: List<ReserveData.Topdata> = ArrayList()

    private var bannerAdapter: PreImageAdapter? = null
    /**
     * The list handed to the adapter; getInfo replaces it and addRequest appends to it.
     */
    private var mData: MutableList<ReserveData.Reserve> = ArrayList()
    override fun initChildView(savedInstanceState: Bundle?) {

        mLoading = Dialog(this, R.style.app_dialog)
        val inflater = LayoutInflater.from(getApplicationContext())
        val mLoadingView: View = inflater.inflate(R.layout.widget_loading, null)
        mLoading!!.setContentView(mLoadingView)

        emptyDataView = NullDataView(this)
        // Tapping the placeholder retries the load through initRequest.
        emptyDataView!!.setOnClickListener {
            initRequest()
        }

        gameReserveAdapter = GameReserveAdapter(R.layout.item_timeline_layout, mData)

        // With this set to false, load-more does not fire when the first page does not fill the
        // screen.
        gameReserveAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        gameReserveAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {

                addRequest()
            }
        })
        gameReserveAdapter?.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.rView).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rView).adapter = gameReserveAdapter

        getInfo()
    }

    /**
     * Requests the page stored in page and appends its rows to the adapter's data.
     */
    fun addRequest() {

        NetWokeAgent.postReserveList(
            page.toString(),
            object : JsonResponseHandler<ReserveData>() {
                override fun success(response: ReserveData) {

                    if (response.list.isNotEmpty()) {
                        if (response.list.isNotEmpty()) {
                            mData.addAll(response.list)
                            gameReserveAdapter?.data = mData
                            gameReserveAdapter?.notifyDataSetChanged()
                            page += 1
                        }
                    }
                    // Paging stops once the returned page number is greater than count; for
                    // example, page 4 with count 3 ends load-more, and no more requests are made.
                    if (response.page > response.count) {
                        gameReserveAdapter?.loadMoreModule?.loadMoreEnd()
                    }

                }

                override fun failed(r: FailedResult?) {
                    super.failed(r)
                    gameReserveAdapter?.loadMoreModule?.loadMoreFail()
                }


                override fun end() {
                    super.end()

                    // Calling loadMoreComplete after loadMoreEnd or loadMoreFail would overwrite
                    // the End or Fail status.
                    if (gameReserveAdapter?.loadMoreModule?.loadMoreStatus == LoadMoreStatus.Loading) {
                        gameReserveAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                }

                override fun begin() {
                    super.begin()

                    // Sets the Loading status, which end() checks before it completes the load.
                    gameReserveAdapter?.loadMoreModule?.loadMoreToLoading()
                }


            })


    }

    /**
     * Reloads from the first page, replacing the list rather than appending to it.
     */
    fun getInfo() {

        page = 1
        NetWokeAgent.postReserveList(
            page.toString(),
            object : JsonResponseHandler<ReserveData>() {
                override fun success(response: ReserveData) {
                    if (response.list.isNotEmpty()) {
                        // Assigning the new list discards earlier rows. Because the adapter is
                        // then pointed at this list, later addRequest calls append to it.
                        mData = response.list
                        LogUtils.d("预约list :" + mData.toTypedArray().contentToString())
                        gameReserveAdapter?.data = mData
                        gameReserveAdapter?.notifyDataSetChanged()
                        page += 1
                    } else {
                        emptyDataView!!.setTitle("暂无数据")
                        gameReserveAdapter?.setEmptyView(emptyDataView!!)
                    }

                    // The banner is rebuilt only when featured entries come back; otherwise the
                    // current banner is left as it is.
                    if (response.top.isNotEmpty()) {
                        mTopData = response.top
                        LogUtils.d("预约Top :" + mTopData.toTypedArray().contentToString())
                        bannerAdapter =
                            PreImageAdapter(this@ReserveActivity, mTopData)

                        findViewById<Banner>(R.id.ban_pre).setAdapter(bannerAdapter)
                    }

                    // A total below 10 turns off load-more, so scrolling triggers no further page
                    // requests; for example, a total of 8 never calls addRequest.
                    if (response.total < 10) {
                        gameReserveAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }


                }

                override fun failed(r: FailedResult?) {
                    super.failed(r)

                    // On failure the placeholder shows a network-error prompt, and tapping it
                    // retries.
                    emptyDataView!!.setTitle("网络异常,点击刷新")
                    gameReserveAdapter?.setEmptyView(emptyDataView!!)
                }

                override fun end() {
                    super.end()

                }

                override fun begin() {
                    super.begin()
                }
            })

    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_reserve_layout
    }

    override fun nabBarTitle(): String {
        // The title is fixed text rather than a string resource.
        return "最新预约游戏"
    }
}
