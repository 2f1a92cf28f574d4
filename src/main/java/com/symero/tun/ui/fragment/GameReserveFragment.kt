/*
 * Shows one category's games as a reservation list: the first page is fetched when the lazy-load
 * callback fires, and each later page is fetched when the adapter's load-more module asks for it.
 * Both page requests share the page counter and mData. initRequest resets the counter to 1, and
 * each non-empty page moves it on by one. Tapping a row toggles that game's reservation through
 * postGameFavorite, then updates the matching mData entry and redraws only that row.
 * initRecyclerView must run before any request completes, because every response handler
 * dereferences emptyDataView and the adapter.
 */
package com.symero.tun.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.GameCategoryData
import com.symero.tun.model.GameFavoriteData
import com.symero.tun.model.GameListData
import com.symero.tun.ui.adapter.GameReserveAdapter
import com.symero.tun.ui.widget.NullDataView
import com.symero.tun.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_game_child.*

/**
 * 用来显示游戏预约列表
 */
class GameReserveFragment : RxLazyFragment() {
    // Created in initRecyclerView and force-unwrapped by the request handlers. Tapping it reruns
    // the first-page request, so it serves as both the "no data" view and the "network error,
    // retry" view.
    var emptyDataView: NullDataView? = null
    // Shown and dismissed only around reservation-toggle requests, not around list loading.
    var mLoading: Dialog? = null
    var mCategoryId: Int = 0//游戏分类(父)ID
    private var SP_GAME_CHILD_LSIT: String = "GameReserveLsit"

    var mBannerURL = ""//游戏分类显示图片链接地址
    // The first page replaces this list and later pages are appended to it. Item clicks index it
    // by adapter position i, so positions must line up with these indexes.
    var mData = mutableListOf<GameListData>()
    // Next page to request. initRequest sends 1 and, if that page has items, sets 2, so addRequest
    // then asks for 2. If a page comes back empty, the value stays the same and the next load-more
    // asks for the same page again.
    private var page: Int = 1
    //整个 Recyclerview适配器
    var gameReserveAdapter: GameReserveAdapter? = null
    companion object {
        /**
         * The category ID and banner URL are set on fields and put into the arguments Bundle, from
         * which onCreate reads them again when the system recreates the fragment.
         */
        fun newInstance(categoryId: Int, bannerUrl: String): GameReserveFragment {
            val fragment = GameReserveFragment()
            fragment.mCategoryId = categoryId
            fragment.mBannerURL = bannerUrl
            fragment.arguments = Bundle().apply { putInt("category_id", categoryId); putString("banner_url", bannerUrl) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values in the arguments overwrite the fields. If banner_url is absent, getString returns
        // the given default instead of null.
        arguments?.let { mCategoryId = it.getInt("category_id"); mBannerURL = it.getString("banner_url", "") }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_game_child
    }

    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        initRecyclerView()
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        this.initRequest()
    }

    override fun initRecyclerView() {
        super.initRecyclerView()

        // getContext()!! throws if the fragment is not attached, so this only works once the view
        // is being created.
        this.mLoading = Dialog(this.getContext()!!, R.style.app_dialog)
        this.mLoading?.setContentView(
            LayoutInflater.from(getContext())
                .inflate(R.layout.widget_loading, null)
        )
        //初始化空视图
        this.emptyDataView = NullDataView(this.mContext!!)
        // Retrying always starts again from page 1, because initRequest resets page.
        this.emptyDataView!!.setOnClickListener {
            this.initRequest()
        }
        //初始化适配器
        this.gameReserveAdapter = GameReserveAdapter(R.layout.item_game, null)
        // Load-more does not fire while the items do not fill the RecyclerView.
        this.gameReserveAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        this.gameReserveAdapter?.loadMoreModule?.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore() {
                this@GameReserveFragment.addRequest()
            }
        })
        this.gameReserveAdapter?.notifyDataSetChanged()
        var linearLayoutManager = LinearLayoutManager(this.activity)
        rv_game.layoutManager = linearLayoutManager
        rv_game.adapter = this.gameReserveAdapter

        //滚动时显示返回顶部按钮
        rv_game.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Any scroll, in either direction, makes the back-to-top button visible, and nothing
            // here hides it again.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this.let {
                    this@GameReserveFragment.ibtn_top.visibility =
                        View.VISIBLE
                }
            }
        })
        //给适配器item设置点击事件
        this.gameReserveAdapter?.setOnItemClickListener { adapter, view, i ->
            NetWokeAgent.postGameFavorite(mData[i].id.toString(),
                //请求回调
                object : JsonResponseHandler<GameFavoriteData>() {
                    //重写父类的 success方法
                    override fun success(response: GameFavoriteData) {
                        // An action of 1 counts as reserved. Any other value counts as cancelled,
                        // and favoriteStatus is set to match.
                        if (response.action ==1) {//预约成功
                            ToastUtil.shortToast("《${mData[i].gname}》预约成功!")
                            mData[i].favoriteStatus = true
                        } else {//取消预约
                            ToastUtil.shortToast("《${mData[i].gname}》取消预约!")
                            mData[i].favoriteStatus = false
                        }
                        this@GameReserveFragment.gameReserveAdapter?.notifyItemChanged(i)
                    }

                    //重写父类 loading 弹出框方法
                    override fun begin() {
                        super.begin()
                        // Paired with dismiss in end(), so the dialog covers the whole favorite
                        // request.
                        this@GameReserveFragment.mLoading?.show()
                    }

                    //重写父类 loading 弹出框关闭方法
                    override fun end() {
                        super.end()
                        this@GameReserveFragment.mLoading?.dismiss()
                    }
                }
            )
        }
        // 返回顶部
        ibtn_top.setOnClickListener {
            rv_game.smoothScrollToPosition(0)
        }

    }

    //初始化网络请求
    override fun initRequest() {
        // Resetting before the call means a refresh from the empty view requests the first page
        // again.
        this.page = 1
        NetWokeAgent.postGameList(this.mCategoryId.toString(),
            page.toString(),
            //请求回调
            object : JsonResponseHandler<GameCategoryData>() {
                //重写父类的 success方法
                override fun success(response: GameCategoryData) {
                    if (response.gameList.isNotEmpty()) {
                        // Replaces the previous data outright instead of merging it.
                        this@GameReserveFragment.mData = response.gameList
                        this@GameReserveFragment.gameReserveAdapter?.setNewInstance(null)
                        this@GameReserveFragment.gameReserveAdapter?.notifyDataSetChanged()
                        // The counter only advances when the first page actually returned games.
                        this@GameReserveFragment.page += 1
                    } else {
                        this@GameReserveFragment.emptyDataView!!.setTitle("暂无数据")
                        this@GameReserveFragment.gameReserveAdapter?.setEmptyView(this@GameReserveFragment.emptyDataView!!)
                    }
                    // Load-more is switched off when total is below 26 and otherwise left as it
                    // was. For example, total 25 disables it and total 26 keeps it on.
                    if (response.total < 26) {
                        this@GameReserveFragment.gameReserveAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Swaps the empty view's title to a tap-to-refresh message, which reuses the retry
                // click set in initRecyclerView.
                override fun failed(r: FailedResult?) {
                    super.failed(r)
                    this@GameReserveFragment.emptyDataView!!.setTitle("网络异常,点击刷新")
                    this@GameReserveFragment.gameReserveAdapter?.setEmptyView(this@GameReserveFragment.emptyDataView!!)
                }

                //请求结束
                override fun end() {
                    super.end()
                }

                //请求开始
                override fun begin() {
                    super.begin()
                }
            }
        )
    }

    //加载下一页数据（上拉加载）
    fun addRequest() {
        // Does not reset the page; it sends whatever value the last successful request left.
        NetWokeAgent.postGameList(this.mCategoryId.toString(),
            page.toString(),
            //请求回调
            object : JsonResponseHandler<GameCategoryData>() {
                //重写父类的 success方法
                override fun success(response: GameCategoryData) {
                    if (response.gameList.isNotEmpty() && response.gameList.isNotEmpty()) {
                        // Adds the new page after the existing items, so item positions from
                        // earlier pages stay valid.
                        this@GameReserveFragment.mData.addAll(response.gameList)//合并原有{mData}和新增{response.gameList}数据
                        this@GameReserveFragment.gameReserveAdapter?.setNewInstance(null)
                        this@GameReserveFragment.gameReserveAdapter?.notifyDataSetChanged()
                        this@GameReserveFragment.page += 1
                    }
                    // Ends paging once the returned page number is greater than count. For
                    // example, page 4 with count 3 calls loadMoreEnd, while page 3 with count 3
                    // leaves paging open.
                    if (response.page > response.count) {
                        this@GameReserveFragment.gameReserveAdapter?.loadMoreModule?.loadMoreEnd()
                    }
                }

                override fun failed(r: FailedResult?) {
                    super.failed(r)
                    // Sets the status to Fail, which end() then leaves alone instead of marking
                    // the load complete.
                    this@GameReserveFragment.gameReserveAdapter?.loadMoreModule?.loadMoreFail()
                }

                //请求结束时更新加载更多状态
                override fun end() {
                    super.end()
                    // end() runs after success() and failed(), so a status of End or Fail set
                    // there must not be overwritten by loadMoreComplete.
                    if (this@GameReserveFragment.gameReserveAdapter?.loadMoreModule?.loadMoreStatus == LoadMoreStatus.Loading) {
                        this@GameReserveFragment.gameReserveAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                }

                //请求开始时显示加载更多
                override fun begin() {
                    super.begin()
                    // Setting Loading at the start lets end() tell whether success or failed
                    // already moved the status to End or Fail.
                    this@GameReserveFragment.gameReserveAdapter?.loadMoreModule?.loadMoreToLoading()
                }
            }
        )
    }
}
