/*
 * Lists the news articles of one category, opened with a title and a category id passed as intent
 * extras. The article adapter is wrapped in a LoadMoreWrapper that adds a footer row, and a scroll
 * listener fires onLoadMore when the list reaches its end. There the footer is shown in its
 * loading state and either addRequest is called, when mHasMoreData is true, or the footer switches
 * to its end state. Pull-to-refresh calls initRequest, which resets mPage to the first page after
 * the base class request.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.model.api3.NewsCategoryData
import com.symero.tun.ui.adapter.NewsArticlesChildAdapter
import com.symero.tun.ui.widget.pulltorefresh.EndlessRecyclerOnScrollListener
import com.symero.tun.ui.widget.pulltorefresh.LoadMoreWrapper
import com.symero.tun.ui.widget.pulltorefresh.NewsFootViewHolder

import kotlinx.android.synthetic.main.activity_news_articles_assort_list.*

class NewsArticlesAssortList: BaseNavbarActivity(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Extra keys written by toNewsArticlesAssortList and read back by nabBarTitle and
         * initChildView; either value may be passed as null.
         */
        private const val ASSORT_ID = "assort_id"
        private const val TITLE = "title"

        fun toNewsArticlesAssortList(context: Context, title: String?, assortId: String?) {
            val intent = Intent(context, NewsArticlesAssortList::class.java)
            intent.putExtra(ASSORT_ID, assortId)
            intent.putExtra(TITLE, title)
            context.startActivity(intent)
        }
    }
    var mAssortId = ""
    var mTitle = ""

    private lateinit var mArticleschildAdapter: NewsArticlesChildAdapter
    private lateinit var mLoadMoreWrapper: LoadMoreWrapper

    // Page index starting at 1; refresh sets it back to 1.
    private var mPage = 1
    // Decides what onLoadMore does: true asks for the next page, false shows the end-of-list
    // footer.
    var mHasMoreData = false


    override fun getChlidLayoutId(): Int {
        return R.layout.activity_news_articles_assort_list
    }

    // Read before initChildView runs, so it takes the title from the intent.
    override fun nabBarTitle(): String {
        return intent.getStringExtra(TITLE)
    }

    override fun initToolBar() {
        super.initToolBar()
        StatusBarUtils.setStatusBarColor(this, R.color.color_white)
        StatusBarUtils.setStatusTextColor(true, this)
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        mTitle = intent.getStringExtra(TITLE)
        mAssortId = intent.getStringExtra(ASSORT_ID)

        mArticleschildAdapter = NewsArticlesChildAdapter()
        mArticleschildAdapter.setItemClickListener(object : NewsArticlesChildAdapter.ItemClickListener {
            override fun onClick(view: View, article: NewsCategoryData.Article?) {
                // A null article passes a null id on to NewsDetailsActivity.
                NewsDetailsActivity.toNewsDetailsActivity(this@NewsArticlesAssortList, article?.id)
            }
        })
        rvArticlesList.adapter = mArticleschildAdapter
        rvArticlesList.layoutManager = LinearLayoutManager(this)
        lineSrl.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        lineSrl.setOnRefreshListener(this)
        mLoadMoreWrapper = LoadMoreWrapper(mArticleschildAdapter)

        // The RecyclerView ends up bound to the wrapper, which delegates to mArticleschildAdapter
        // and adds the footer row, replacing the direct binding made above.
        rvArticlesList.adapter = mLoadMoreWrapper

        val footerContainer = LinearLayout(this)
        footerContainer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Inflating into a non-null root attaches the footer layout to footerContainer and returns
        // that container, so the footer view holder wraps the container with its match-parent
        // width.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, footerContainer)
        mLoadMoreWrapper.setFooterView(NewsFootViewHolder(view))
        // The footer stays hidden until the first load-more is triggered.
        mLoadMoreWrapper.setShowFooter(false)

        rvArticlesList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {

            override fun onLoadMore() {
                // The footer always shows LOADING first; when no more data exists it switches at
                // once to LOADING_END.
                mLoadMoreWrapper.setShowFooter(true)
                mLoadMoreWrapper.setLoadState(NewsFootViewHolder.LOADING)
                if (mHasMoreData) {
                    addRequest()
                } else {
                    mLoadMoreWrapper.setLoadState(NewsFootViewHolder.LOADING_END)
                }
            }
        })
    }

    override fun onRefresh() {
        // A swipe-down gesture restarts loading from the first page.
        initRequest()
    }

    override fun initRequest() {
        super.initRequest()
        // The page is reset after the base class request call.
        mPage = 1

    }

    fun addRequest(){

    }

}
