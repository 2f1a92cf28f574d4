/*
 * Builds the news tab: it pads its root layout below the status bar, and on the first lazy load it
 * wires a search button, a horizontal theme list, a vertical article list, a banner and a
 * pull-to-refresh control. Both adapters start with empty lists. Every item tap opens another
 * activity, passing the tapped theme button's content, the article id, or the category name and
 * id. Pull-to-refresh and initRefreshLayout both end in a call to initRequest.
 */
package com.symero.tun.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.model.api3.NewsCategoryData
import com.symero.tun.model.api3.NewsListData
import com.symero.tun.ui.activity.NewsArticlesAssortList
import com.symero.tun.ui.activity.NewsDetailsActivity
import com.symero.tun.ui.activity.NewsSearchActivity
import com.symero.tun.ui.adapter.NewsArticlesAdapter
import com.symero.tun.ui.adapter.NewsThemeAdapter
import com.symero.tun.ui.widget.banner.BannerView

class NewsFragment : RxLazyFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_index
    }

    //⬇️╭°═════════╭*.新闻资讯页面相关*.═════╮╭*.══¸＿,♪_〈♬°初始化〉♫_,＿¸══╯════════★╮═════════╭°⬇
    override fun initRequest() {

    }

    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        // Adds top padding equal to the status bar height so the content starts below it; the
        // double-bang calls require the view to exist and the activity to be attached.
        getView()!!.findViewById<ConstraintLayout>(R.id.layout_news).setPadding(0, StatusBarUtils.getStatusBarHeight(mActivity!!), 0, 0)

    }

    /**
     * The order matters: initRecyclerView creates the adapters before initRefreshLayout calls
     * initRequest, and the lists stay unwired until this lazy load runs.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        initRecyclerView()
        initRefreshLayout()
        initPullRefresh()
    }

    /**
     * Assigned only in initRecyclerView, so reading it before lazyLoadData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mNewsThemeAdapter: NewsThemeAdapter

    // 新闻文章列表Adapter
    lateinit var mNewsArticlesAdapter: NewsArticlesAdapter

    /**
     * The refresh spinner cycles through these five colors, and each swipe reruns initRequest.
     */
    private fun initPullRefresh() {
//下拉刷新
        view?.findViewById<SwipeRefreshLayout>(R.id.lineSrl)!!.setColorSchemeColors(resources.getColor(R.color.color_blue),
                resources.getColor(R.color.color_orange),
                resources.getColor(R.color.color_green),
                resources.getColor(R.color.color_yellow),
                resources.getColor(R.color.color_pink))

        view?.findViewById<SwipeRefreshLayout>(R.id.lineSrl)!!.setOnRefreshListener {
            initRequest()
        }
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        view?.findViewById<ImageView>(R.id.imgSearch)!!.setOnClickListener {
            // 跳转"新闻搜索页面"
            NewsSearchActivity.toNewsSearchActivity(context!!)
        }
        // Starts with an empty list, so no themes show until data is given to the adapter.
        mNewsThemeAdapter = NewsThemeAdapter(R.layout.item_news_theme, ArrayList())
        view?.findViewById<RecyclerView>(R.id.rvNewsTheme)!!.run {
            // The horizontal orientation makes the theme items scroll sideways in a single row.
            layoutManager = LinearLayoutManager(this@NewsFragment.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = mNewsThemeAdapter
        }
        mNewsArticlesAdapter = NewsArticlesAdapter(R.layout.item_news_articles, ArrayList())
        view?.findViewById<RecyclerView>(R.id.rvNewsArticles)!!.run {
            layoutManager = LinearLayoutManager(this@NewsFragment.context)
            adapter = mNewsArticlesAdapter
        }
        view?.findViewById<BannerView>(R.id.newsBannerView)!!.setOnItemClickListener { view, banner ->
        // 轮播图item的点击
        NewsDetailsActivity.toNewsDetailsActivity(context!!, "")
    }

        mNewsThemeAdapter.setItemClickListener(object : NewsThemeAdapter.OnItemClickListener {
            override fun onClick(view: View?, button: NewsListData.Button?) {
                // The button may be null, and its content is passed on as is, possibly null.
                NewsDetailsActivity.toNewsDetailsActivity(context!!, button?.content)
            }
        })
        mNewsArticlesAdapter.setOnItemClickListener(object : NewsArticlesAdapter.OnItemClickListener {
            override fun onShowAllClick(view: View?, category: NewsCategoryData?) {
                // 跳转分类新闻列表
                NewsArticlesAssortList.toNewsArticlesAssortList(context!!, category!!.name, category.id)
            }

            override fun onChildItemClick(view: View?, article: NewsCategoryData.Article?) {
                // 跳转新闻详情
                NewsDetailsActivity.toNewsDetailsActivity(context!!, article?.id)
            }

        })
    }



    override fun initRefreshLayout() {
        super.initRefreshLayout()
        // Runs after the base setup, so a refresh layout set up by the base class triggers the
        // first request.
        initRequest()
    }
    companion object {
        fun newInstance(): NewsFragment {
            // Takes no arguments, so nothing is stored in the fragment's state.
            return NewsFragment()
        }
    }
}
