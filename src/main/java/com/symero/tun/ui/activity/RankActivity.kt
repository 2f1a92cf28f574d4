/*
 * Loads the game rank list page by page into a GameRankListAdapter. initRequest fetches page 1 and
 * replaces the rows; the adapter's load-more callback calls addRequest for the page held in page.
 * page is the next page to fetch and only moves on when a response brings games. emptyDataView is
 * used as the adapter's empty view, with a title that tells an empty result from a network
 * failure, and tapping it reloads from page 1.
 */
package com.symero.tun.ui.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.base.BaseGameAdapter
import com.symero.tun.base.BaseNavDownloadActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.GameRankData
import com.symero.tun.ui.adapter.GameRankListAdapter
import com.symero.tun.ui.widget.NullDataView

import kotlinx.android.synthetic.main.activity_game_rank.*

/**
 * 游戏排行榜: the ranked games, 25 a page with load-more; rows behave as in the other game lists.
 */
class RankActivity : BaseNavDownloadActivity() {

  var emptyDataView: NullDataView? = null
  var gameRankListAdapter: GameRankListAdapter? = null
  // Reset to 1 by initRequest; raised by one after each non-empty response.
  private var page = 1

  override fun initChildView(savedInstanceState: Bundle?) {
    // Built before super.initChildView runs, because both handlers in initRequest read
    // emptyDataView!! and it must exist before any request answers.
    emptyDataView = NullDataView(this)
    emptyDataView?.setOnClickListener { initRequest() }
    super.initChildView(savedInstanceState)
  }

  // The getter runs on every read and sets a new LinearLayoutManager each time.
  override val recyclerView get() = rv_game_list.let {
    it.layoutManager = LinearLayoutManager(this)
    it
  }

  // Each read builds a new adapter and overwrites gameRankListAdapter, so the request handlers act
  // on the adapter from the latest read. With isEnableLoadMoreIfNotFullPage false, load-more does
  // not fire on its own when the first page doesn't fill the screen.
  override val recyclerAdapter: BaseGameAdapter get() {
    gameRankListAdapter = GameRankListAdapter(R.layout.item_game, ArrayList())
    gameRankListAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
    gameRankListAdapter?.loadMoreModule?.setOnLoadMoreListener { addRequest() }
    return gameRankListAdapter!!
  }

  override val swipeRefreshLayout: SwipeRefreshLayout? get() = srl_rank

  override fun initRequest() {
    page = 1
    NetWokeAgent.postGameRankList(page.toString(), object : JsonResponseHandler<GameRankData>() {
      override fun success(response: GameRankData) {
        setNewInstance(response.gameList)
        if (response.gameList.isNotEmpty()) {
          page += 1
        } else {
          emptyDataView!!.setTitle("暂无数据")
          gameRankListAdapter?.setEmptyView(emptyDataView!!)
        }
        // Load-more stays on only when the server reports at least 26 games, more than one page of
        // 25. A total of 25 ends the list after page 1; a total of 26 lets page 2 be fetched.
        gameRankListAdapter?.loadMoreModule?.isEnableLoadMore = response.total >= 26
      }

      override fun failed(response: FailedResult?) {
        super.failed(response)
        // The refresh spinner is stopped on failure so the user can pull again.
        swipeRefreshLayout?.isRefreshing = false
        emptyDataView!!.setTitle("网络异常,点击刷新")
        gameRankListAdapter?.setEmptyView(emptyDataView!!)
      }
    })
  }

  // Appends the page held in page. An empty list leaves page unchanged, so the next load-more asks
  // for the same page again.
  private fun addRequest() {
    NetWokeAgent.postGameRankList(page.toString(), object : JsonResponseHandler<GameRankData>() {
      override fun success(response: GameRankData) {
        if (response.gameList.isNotEmpty()) {
          addDate(response.gameList)
          page += 1
        }
        // Once the response's page reaches its count (for example page 4 of count 4), loadMoreEnd
        // marks the end of the list and no more pages are requested.
        if (response.page >= response.count) {
          gameRankListAdapter?.loadMoreModule?.loadMoreEnd()
        }
      }

      override fun failed(response: FailedResult?) {
        super.failed(response)
        gameRankListAdapter?.loadMoreModule?.loadMoreFail()
      }

      override fun end() {
        super.end()
        // If the status is still Loading when the request ends, neither loadMoreEnd nor
        // loadMoreFail ran. loadMoreComplete then resets the footer so the next scroll can load
        // again.
        if (gameRankListAdapter?.loadMoreModule?.loadMoreStatus == LoadMoreStatus.Loading) {
          gameRankListAdapter?.loadMoreModule?.loadMoreComplete()
        }
      }
    })
  }

  override fun nabBarTitle(): String = getString(R.string.game_rank_title)

  override fun getChlidLayoutId(): Int = R.layout.activity_game_rank
}
