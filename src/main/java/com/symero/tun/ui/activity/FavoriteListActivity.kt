/*
 * Shows saved entries in a RecyclerView with pull-to-refresh. Each row's delete button and title
 * are wired as child clicks, and the title opens NewsDetailsActivity. Both onResume and a pull
 * gesture call initRequest, so the list is requested every time the screen comes back to the
 * foreground as well as on demand.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.model.api3.FavoriteListData
import com.symero.tun.ui.adapter.FavoriteListAdapter
import com.symero.tun.ui.widget.NavBarView

/**
 * 收藏页面
 */
class FavoriteListActivity : BaseNavbarActivity() {

    companion object {
        fun toFavoriteListActivity(context: Context){
            val intent = Intent(context,FavoriteListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * lateinit: it is created in initChildView, and any use before that throws.
     */
    private lateinit var mFavoriteListAdapter: FavoriteListAdapter
    /**
     * The adapter receives a copy made with toMutableList, so later reassignment of this list does
     * not reach the adapter by itself.
     */
    var mFavoriteList: List<FavoriteListData.FavoriteData> = ArrayList()

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_favorite_list
    }

    override fun nabBarTitle(): String {
        return resources.getString(R.string.item_mine_enshrine)
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.color_white)
        StatusBarUtils.setStatusBarColor(this, R.color.color_white)
        StatusBarUtils.setStatusTextColor(true, this)
        initPullRefresh()

        mFavoriteListAdapter = FavoriteListAdapter(R.layout.item_favorite, mFavoriteList.toMutableList())
        // Only these two view ids are passed to the child click listener below; taps on other row
        // views are not routed there.
        mFavoriteListAdapter.addChildClickViewIds(R.id.delete_bt, R.id.favorite_title)
        mFavoriteListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val favoriteInfo = adapter.data[position] as FavoriteListData.FavoriteData
            when (view.id) {
                R.id.delete_bt -> {
                    cancelDownload(favoriteInfo, position)
                }
                // 跳转新闻详情页面
                R.id.favorite_title -> {
                    // The news id is passed as a string, taken from the content object of the
                    // tapped entry.
                    NewsDetailsActivity.toNewsDetailsActivity(
                        this@FavoriteListActivity,
                        favoriteInfo.content.id.toString()
                    )
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_favorite_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_favorite_list).adapter = mFavoriteListAdapter
    }

    /**
     * 下拉刷新
     */
    private fun initPullRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeColors(
            resources.getColor(R.color.color_blue),
            resources.getColor(R.color.color_orange),
            resources.getColor(R.color.color_green),
            resources.getColor(R.color.color_amber),
            resources.getColor(R.color.color_pink)
        )
        // A pull gesture goes through the same initRequest used by onResume.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            initRequest()
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, not just the first, so changes made on other screens
        // are requested again.
        initRequest()
    }

    private fun cancelDownload(favoriteData: FavoriteListData.FavoriteData, position: Int) {
    }


    override fun initRequest() {
        super.initRequest()

    }


}
