/*
 * Runs a paged game search for one query and shows the results in a four-column grid on top of
 * BaseGameListFragment. setSerch stores the query and starts initRequest, which asks for page 1,
 * passes it to setNewInstance, tells the listener whether anything came back and turns load-more
 * on only when the total is over 50. Load-more then calls addRequest, which uses the shared page
 * counter, passes each page to addDate and moves the adapter through its loading, fail and end
 * states. The adapter's chronometer runs only while the fragment is visible.
 */
package com.symero.tun.ui.fragment

import android.os.SystemClock

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSONArray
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
import com.symero.tun.ui.adapter.GameSearchListAdapter
import kotlinx.android.synthetic.main.fragment_game_search.*

class GameSearchFragment : BaseGameListFragment() {
    private var gameSearchAdapter: GameSearchListAdapter? = null
    private var mOnSearchIsEmptyListener: OnSearchIsEmptyListener? = null
    // Preference key under which saveGameListInfo stores the list as JSON.
    private var SP_GAME_CHILD_LSIT = "GameSearch"
    // An empty query makes both request methods return without a network call.
    var search = ""
    // Next page to ask for; it only advances after a non-empty page arrives, so an empty page is
    // asked for again on the next load.
    private var page = 1

    companion object {
        fun newInstance(): GameSearchFragment {
            return GameSearchFragment()
        }
    }

    // A new query starts a first-page request at once.
    fun setSerch(search: String) {
        this.search = search
        initRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_game_search
    }

    override fun getRecyclerView(): RecyclerView {
        // Sets the four-column grid each time the base class asks for the list view.
        this.rv_game.layoutManager = GridLayoutManager(activity, 4)
        return rv_game
    }

    override fun getRecyclerAdapter(): BaseGameAdapter {
        gameSearchAdapter = GameSearchListAdapter(R.layout.item_game_search, ArrayList())
        // Load-more does not fire while the first page does not fill the screen.
        gameSearchAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        gameSearchAdapter?.loadMoreModule?.setOnLoadMoreListener { addRequest() }
        return gameSearchAdapter!!
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view?.findViewById(R.id.swipe_refresh)
    }

    override fun initRequest() {
        if (search.isEmpty()) {
            return
        }
        // Every new search starts again from the first page.
        page = 1
        NetWokeAgent.postGameSearch(search, "$page", object : JsonResponseHandler<GameCategoryData>() {
            override fun success(response: GameCategoryData) {
                if (!response.gameList.isEmpty()) {
                    setNewInstance(response.gameList)
                    // After a good first page the counter is 2, which addRequest asks for next.
                    page++
                    mOnSearchIsEmptyListener?.onIsEmpty(false)
                }else{
                    mOnSearchIsEmptyListener?.onIsEmpty(true)
                }
                // A total of 50 or fewer turns load-more off for this result set; a larger one
                // turns it on again after an earlier, smaller search.
                if (response.total <= 50){
                    gameSearchAdapter?.loadMoreModule?.isEnableLoadMore = false
                } else {
                    gameSearchAdapter?.loadMoreModule?.isEnableLoadMore = true
                }
            }

            override fun end() {
                super.end()
                // The refresh spinner covers the whole first-page request, from begin to end.
                getSwipeRefreshLayout()?.isRefreshing = false
            }

            override fun begin() {
                super.begin()
                getSwipeRefreshLayout()?.isRefreshing = true
            }

        })
    }

    fun addRequest() {
        if (search.isEmpty()) {
            return
        }
        NetWokeAgent.postGameSearch(search, "$page", object : JsonResponseHandler<GameCategoryData>() {

            override fun success(response: GameCategoryData) {
                if (!response.gameList.isEmpty()) {
                    if (!response.gameList.isEmpty()) {
                        addDate(response.gameList)
                        page++
                    }
                }
                // The list is marked finished once the reported page is greater than count, for
                // example page 4 with count 3; otherwise the load stays open and end completes it.
                if (response.page > response.count) {
                    gameSearchAdapter?.loadMoreModule?.loadMoreEnd()
                }
            }

            override fun failed(r: FailedResult?) {
                super.failed(r)
                // Shows the retry state; end leaves it alone because the status is no longer
                // Loading.
                gameSearchAdapter?.loadMoreModule?.loadMoreFail()
            }

            override fun end() {
                super.end()
                // Only a load still under way completes; End and Fail set above stay.
                if (gameSearchAdapter?.loadMoreModule?.loadMoreStatus == LoadMoreStatus.Loading) {
                    gameSearchAdapter?.loadMoreModule?.loadMoreComplete()
                }
            }

            override fun begin() {
                super.begin()
                // Marks the load as under way, so end can tell whether success or failure already
                // settled it.
                gameSearchAdapter?.loadMoreModule?.loadMoreToLoading()
            }
        })
    }

    fun setOnSearchIsEmptyListener(listener: OnSearchIsEmptyListener) {
        mOnSearchIsEmptyListener = listener
    }


    interface OnSearchIsEmptyListener {
        fun onIsEmpty(empty: Boolean)
    }

    override fun saveGameListInfo(gameListData: MutableList<GameListData>) {
        SharedPreferencesUtil.saveValue(SP_GAME_CHILD_LSIT, JSONArray.toJSONString(gameListData))
    }

    override fun getGameListInfo(): MutableList<GameListData> {
        // An empty result means no saved search list is brought back.
        return mutableListOf()
    }



    override fun onVisible() {
        super.onVisible()
        if (gameSearchAdapter?.chronometer != null) {
            // Count from the moment the connection was established
            gameSearchAdapter?.chronometer?.base = -(System.currentTimeMillis() - DataStore.systemTimeConnect) + SystemClock.elapsedRealtime()
            gameSearchAdapter?.chronometer?.format = "%s"
            gameSearchAdapter?.chronometer?.start()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // onVisible computes base again, so the time shown stays tied to the connection moment
        // after a pause.
        gameSearchAdapter?.chronometer?.stop()
    }
}
