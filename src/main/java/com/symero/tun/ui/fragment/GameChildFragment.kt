/*
 * Shows one category's game list in a RecyclerView, paging through NetWokeAgent.postGameList by
 * category ID and page number. The category ID and banner URL come from newInstance and are
 * restored from the arguments in onCreate. initRequest loads page 1 and resets paging, and the
 * adapter's load-more listener calls addRequest for later pages. Both requests share the page
 * counter, and the adapter's footer state reports whether more pages load, fail or end. A
 * chronometer on the adapter runs while the fragment is visible and stops when it is hidden.
 */
package com.symero.tun.ui.fragment

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.core.DataStore
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.GameCategoryData
import com.symero.tun.model.GameListData
import com.symero.tun.ui.adapter.GameListAdapter
import com.symero.tun.ui.widget.NullDataView

import java.util.ArrayList

class GameChildFragment : BaseGameListFragment() {
    /**
     * Sent as a string in every list request and appended to the preferences key in
     * saveGameListInfo.
     */
    var mCategoryId = 0 //分类ID
    /**
     * Prefix of the preferences key, so that each category is stored under its own key.
     */
    private var SP_GAME_CHILD_LSIT = "GameChildLsit"

    companion object {
        fun newInstance(categoryId: Int,bannerUrl:String): GameChildFragment {
            val fragment = GameChildFragment() //设置参数
            fragment.mCategoryId = categoryId
            fragment.mBannerURL=bannerUrl
            // Kept in the arguments too, so a fragment the system recreates has them in onCreate.
            fragment.arguments = Bundle().apply { putInt("category_id", categoryId); putString("banner_url", bannerUrl) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates has only its arguments, so they overwrite the fields
        // that newInstance set directly; a missing banner URL becomes an empty string.
        arguments?.let { mCategoryId = it.getInt("category_id"); mBannerURL = it.getString("banner_url", "") }
    }

    var mBannerURL=""
    private var gameChildAdapter: GameListAdapter? = null
    var emptyDataView: NullDataView? = null

    /**
     * Returning null means the isRefreshing calls in initRequest do nothing for this fragment.
     */
    override fun getSwipeRefreshLayout(): SwipeRefreshLayout?
        = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_game_child
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        // mContext and the fragment view must both exist by now, or the non-null assertions here
        // throw.
        emptyDataView = NullDataView(mContext!!)
        // Tapping the empty view re-runs the first-page request.
        emptyDataView?.setOnClickListener { v: View? -> initRequest() }



        view?.findViewById<ImageButton>(R.id.ibtn_top)!!.setOnClickListener {
            view?.findViewById<RecyclerView>(R.id.rv_game)!!.smoothScrollToPosition(0)
        }
    }

    override fun getRecyclerView(): RecyclerView {
        // A new LinearLayoutManager is attached each time this is called.
        view?.findViewById<RecyclerView>(R.id.rv_game)!!.layoutManager =
            LinearLayoutManager(activity)
        return view?.findViewById<RecyclerView>(R.id.rv_game)!!
    }

    override fun getRecyclerAdapter(): BaseGameAdapter
        {
            // A new adapter with an empty list is made on each call, and the field is set to it so
            // the request callbacks reach that adapter.
            gameChildAdapter = GameListAdapter(
                R.layout.item_game,
                ArrayList()
            )
            // With this off, load more does not start when the first page does not fill the
            // screen.
            gameChildAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
            gameChildAdapter?.loadMoreModule?.setOnLoadMoreListener(object:
                OnLoadMoreListener {
                override fun onLoadMore() {
                    addRequest()
                }
            })
            return gameChildAdapter!!
        }

    /**
     * The next page to request; it moves forward only after a non-empty list arrives, so a failed
     * or empty load retries the same page.
     */
    private var page = 1
    override fun initRequest() {
        // Reset so that a refresh starts again from the first page.
        page = 1
        NetWokeAgent.postGameList(
            mCategoryId.toString(),
            page.toString(),
            object : JsonResponseHandler<GameCategoryData>() {
                override fun success(response: GameCategoryData) {
                    // A non-null list is assumed; a null gameList throws here.
                    if (response.gameList!!.isNotEmpty()) {
                        setNewInstance(response.gameList!!)
                        // After a full first load, page is 2, the number addRequest sends next.
                        page += 1
                    } else {
                        emptyDataView!!.setTitle("暂无数据")
                        gameChildAdapter?.setEmptyView(emptyDataView!!)
                    }
                    // For example, a total of 20 is below 26, so load more is switched off and
                    // addRequest is not triggered.
                    if (response.total < 26) {
                        gameChildAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                override fun failed(response: FailedResult?) {
                    super.failed(response)
                    // Failure shows the same empty view with a retry title, and a tap on it calls
                    // initRequest again.
                    emptyDataView!!.setTitle("网络异常,点击刷新")
                    gameChildAdapter?.setEmptyView(emptyDataView!!)
                }

                override fun end() {
                    super.end()
                    getSwipeRefreshLayout()?.isRefreshing = false
                }

                override fun begin() {
                    super.begin()

                    getSwipeRefreshLayout()?.isRefreshing = true
                }
            })
    }

    fun addRequest() {
        NetWokeAgent.postGameList(
            mCategoryId.toString(),
            page.toString(),
            object : JsonResponseHandler<GameCategoryData>() {
                override fun success(response: GameCategoryData) {
                    if (response.gameList!!.isNotEmpty()) {
                        // This repeats the check on the line above, so it always holds when
                        // reached.
                        if (response.gameList!!.isNotEmpty()) {
                            addDate(response.gameList!!)
                            page += 1
                        }
                    }

                    // If the reply's page is past its count, the footer is set to End and stops
                    // asking for more.
                    if (response.page > response.count) {
                        gameChildAdapter?.loadMoreModule?.loadMoreEnd()
                    }
                }

                override fun failed(response: FailedResult?) {
                    super.failed(response)
                    // The footer's Fail state stays in place because end skips loadMoreComplete
                    // unless the status is still Loading.
                    gameChildAdapter?.loadMoreModule?.loadMoreFail()
                }

                override fun end() {
                    super.end()
                    // loadMoreComplete would replace the End state that success set or the Fail
                    // state that failed set, so it runs only while the footer is still loading.
                    if (gameChildAdapter?.loadMoreModule?.loadMoreStatus == LoadMoreStatus.Loading) {
                        gameChildAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                }

                override fun begin() {
                    super.begin()
                    // Setting Loading here is the state that end later checks.
                    gameChildAdapter?.loadMoreModule?.loadMoreToLoading()
                }
            })
    }

    override fun saveGameListInfo(gameListData: MutableList<GameListData>) {
        // For example, category 5 is stored under "GameChildLsit5" as a JSON array string.
        SharedPreferencesUtil.saveValue(SP_GAME_CHILD_LSIT + mCategoryId, JSONArray.toJSONString(gameListData))
    }

    //加载当前游戏列表信息
    override fun getGameListInfo(): MutableList<GameListData> {
        // A new empty list is returned on every call, whatever has been saved.
        return ArrayList()
    }

    override fun onVisible() {
        super.onVisible()
        if (gameChildAdapter?.chronometer != null) {
            // The base is set so the chronometer shows the time since
            // DataStore.systemTimeConnect. For example, if that was 90,000 ms ago and
            // elapsedRealtime is 500,000, the base is 410,000 and the display reads 01:30.
            gameChildAdapter?.chronometer?.base =
                -(System.currentTimeMillis() - DataStore.systemTimeConnect) + SystemClock.elapsedRealtime()
            // A "%s" format shows only the elapsed time.
            gameChildAdapter?.chronometer?.format = "%s"
            gameChildAdapter?.chronometer?.start()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Stopping only the display while hidden is enough, because onVisible recomputes the base
        // from the connect time.
        gameChildAdapter?.chronometer?.stop()
    }
}
