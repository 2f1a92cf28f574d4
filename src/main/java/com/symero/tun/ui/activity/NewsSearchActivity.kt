/*
 * Search screen for news articles: a typed or tapped keyword goes through startSearch into
 * saveHistory, which updates both the stored history string and the in-memory list shown as chips.
 * History is kept under one preferences key as a comma-joined string, newest first, and is split
 * back into mHistoryKeywords when the views are built. initViews must run before any search,
 * because it assigns the lateinit input manager and adapters that the click and key handlers use.
 * The article list sits behind a LoadMoreWrapper whose footer reports loading progress as the list
 * scrolls to its end.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.model.GameHotData
import com.symero.tun.model.api3.NewsCategoryData
import com.symero.tun.ui.adapter.NewsArticlesChildAdapter
import com.symero.tun.ui.adapter.NewsHotAdapter
import com.symero.tun.ui.adapter.SearchHistoryAdapter
import com.symero.tun.ui.widget.AutoLineFeedLayoutManager
import com.symero.tun.ui.widget.pulltorefresh.EndlessRecyclerOnScrollListener
import com.symero.tun.ui.widget.pulltorefresh.LoadMoreWrapper
import com.symero.tun.ui.widget.pulltorefresh.NewsFootViewHolder
import com.symero.tun.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_news_search.*

/**
 * 新闻搜索页
 */
class NewsSearchActivity : RxBaseActivity() {


    companion object {

        /**
         * Opens the search screen with an explicit intent that carries no extras.
         */
        fun toNewsSearchActivity(context: Context) {
            context.startActivity(Intent(context, NewsSearchActivity::class.java))
        }
    }

    private lateinit var manager: InputMethodManager
    private lateinit var mSearchHistoryAdapter: SearchHistoryAdapter
    private lateinit var mNewsHotAdapter: NewsHotAdapter
    private lateinit var mArticleschildAdapter: NewsArticlesChildAdapter
    private lateinit var mLoadMoreWrapper: LoadMoreWrapper


    private var mSearchStr: String? = null
    // Preferences key for the history, stored as one comma-joined string; saveHistory,
    // initSearchHistoryRecyclerView and cleanHistory all read, write or remove this same key.
    private val SEARCH_HISTORY: String = "search_history"
    // In-memory copy of the history, newest first, which feeds the history adapter and must be
    // kept in step with the stored string.
    private var mHistoryKeywords: MutableList<String> = mutableListOf()
    // Result page counter, reset to 1 by startSearch for each new query.
    private var mPage = 1
    // Read by the scroll listener to choose between requesting another page and showing the
    // end-of-list footer.
    var mHasMoreData = false

    override fun initToolBar() {
        StatusBarUtils.setStatusTextColor(true, this)
        StatusBarUtils.setStatusBarColor(this, R.color.color_white)
        // Top padding equal to the status bar height keeps the content out from under the status
        // bar.
        cl_content.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)
        iv_back.setOnClickListener { onBackPressed() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_search
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tv_search.setOnClickListener {
            startSearch()
        }
        tvDel.setOnClickListener {
            cleanHistory()
        }
        manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Enter starts a search only on ACTION_DOWN, so one press (down then up) searches once;
        // returning false lets the edit text still handle the key.
        etSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {    //修改回车键功能
                // 先隐藏键盘
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(etSearch.applicationWindowToken, 0)
                    }
                    startSearch()
                }
            }
            return@setOnKeyListener false
        }
        // The lists and adapters are built here, before any click or key handler that uses them
        // can fire.
        initGameHotRecyclerView()
        initSearchRecyclerView()
        initSearchHistoryRecyclerView()
        initRequest() //初始化数据请求
    }

    private fun initSearchHistoryRecyclerView() {
        mSearchHistoryAdapter = SearchHistoryAdapter(R.layout.item_search_history, ArrayList())
        // Tapping a chip copies its keyword into the field and searches again; because the keyword
        // is already in the history, saveHistory neither adds nor reorders it.
        mSearchHistoryAdapter.setOnItemClickListener { _, _, position ->
            etSearch.text = Editable.Factory.getInstance().newEditable(mHistoryKeywords[position])
            startSearch()
        }
        rvSearchHistory.layoutManager = AutoLineFeedLayoutManager()
        rvSearchHistory.adapter = mSearchHistoryAdapter

        val search_keywords = SharedPreferencesUtil.getString(SEARCH_HISTORY, "")   //获取历史搜索内容
        // Skipping an empty string matters because splitting "" on commas yields one blank entry,
        // which would show as an empty chip.
        if (search_keywords.isNotEmpty()) {
            // For example, the stored string "c,b,a" becomes [c, b, a], newest first, because
            // saveHistory prepends each new keyword.
            mHistoryKeywords = search_keywords.split(",").toMutableList()
            if (mHistoryKeywords.isNotEmpty()) {
                llHistory.visibility = View.VISIBLE
            }
        }
        mSearchHistoryAdapter.setNewData(mHistoryKeywords)   //更新搜索历史
        mSearchHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * 初始化游戏热点搜索内容数据
     */
    private fun initGameHotRecyclerView() {
        mNewsHotAdapter = NewsHotAdapter(R.layout.item_hot_search, ArrayList())
        // Each row is cast to GameHotData, so the adapter's data must hold only that type.
        mNewsHotAdapter.setOnItemClickListener { adapter, _, position ->
            val item_data = adapter.data[position] as GameHotData
            etSearch.text = Editable.Factory.getInstance().newEditable(item_data.name)
            startSearch()
        }
        rvGameHot.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rvGameHot.adapter = mNewsHotAdapter
    }

    /**
     * 初始化新闻资讯列表
     */
    private fun initSearchRecyclerView() {
        mArticleschildAdapter = NewsArticlesChildAdapter()
        mArticleschildAdapter.setItemClickListener(object : NewsArticlesChildAdapter.ItemClickListener {
            override fun onClick(view: View, item: NewsCategoryData.Article?) {
                NewsDetailsActivity.toNewsDetailsActivity(this@NewsSearchActivity, item?.id)
            }
        })
        rvArticlesList.adapter = mArticleschildAdapter
        rvArticlesList.layoutManager = LinearLayoutManager(this)
        // The wrapper replaces the plain adapter set just above and adds a footer row after the
        // article rows.
        mLoadMoreWrapper = LoadMoreWrapper(mArticleschildAdapter)
        rvArticlesList.adapter = mLoadMoreWrapper
        val parent = LinearLayout(this)
        parent.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val headerView =
                LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, parent)
        val newsFootViewHolder = NewsFootViewHolder(headerView)
        mLoadMoreWrapper.setFooterView(newsFootViewHolder)
        // The footer stays hidden until the first load-more.
        mLoadMoreWrapper.setShowFooter(false)

        rvArticlesList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // The footer is set to LOADING before the check and then switched to LOADING_END
                // when mHasMoreData is false, so reaching the end with no more pages leaves the
                // end message showing.
                mLoadMoreWrapper.setShowFooter(true)
                mLoadMoreWrapper.setLoadState(NewsFootViewHolder.LOADING)
                if (mHasMoreData) {
                    addRequest()
                } else {
                    //显示加载到底的提示
                    mLoadMoreWrapper.setLoadState(NewsFootViewHolder.LOADING_END)
                }
            }
        })
    }

    private fun initRequest() {

    }

    private fun startSearch() {
        // The text is captured before the empty check, so mSearchStr holds the empty text even
        // when the search is refused.
        mSearchStr = etSearch.text.toString()
        if (etSearch.text.isEmpty()) {
            ToastUtil.shortToast("请输入搜索的内容")
            return
        }
        // History is saved only for non-empty input, since the check above returns first.
        saveHistory()
        mPage = 1

    }

    fun addRequest() {

    }

    private fun saveHistory() {
        val input = etSearch.text.toString()
        // The stored string is read again rather than rebuilt from mHistoryKeywords, and a new
        // keyword is prepended to it.
        val search_keywords = SharedPreferencesUtil.getString(SEARCH_HISTORY)
        var isNew = false
        // isNew is true when the input is not yet in the history. Both branches give the same
        // result, and stream() needs API 24. For example, with history [a, b], input "a" gives
        // false and nothing is saved.
        if (Build.VERSION.SDK_INT < 24) {
            isNew = mHistoryKeywords.none { TextUtils.equals(it, input) }
        } else {
            isNew = mHistoryKeywords.stream().filter { TextUtils.equals(it, input) }.count() <= 0
        }
        if (isNew) {//输入内容不一样的时候才重新保存记录

            // For example, stored "b,a" with input "c" saves "c,b,a"; with nothing stored, just
            // "c" is saved, so no trailing comma appears.
            if (search_keywords.isEmpty()) {
                SharedPreferencesUtil.saveValue(SEARCH_HISTORY, input) //保存搜索内容
            } else {
                SharedPreferencesUtil.saveValue(SEARCH_HISTORY, "$input,$search_keywords") //保存搜索内容
            }
            mHistoryKeywords.add(0, input)  //历史记录放在首位

        }
        mSearchHistoryAdapter.setNewData(mHistoryKeywords)   //更新搜索历史
        mSearchHistoryAdapter.notifyDataSetChanged()
        // Shown every time, because after a save at least one keyword is always present.
        llHistory.visibility = View.VISIBLE
    }

    /**
     * 清理搜索历史
     */
    private fun cleanHistory() {
        // Both the stored key and the in-memory list are cleared, so the next saveHistory starts
        // from an empty string and treats any keyword as new.
        SharedPreferencesUtil.remove(SEARCH_HISTORY)
        mHistoryKeywords.clear()
        mSearchHistoryAdapter.notifyDataSetChanged()
        llHistory.visibility = View.GONE
    }
}
