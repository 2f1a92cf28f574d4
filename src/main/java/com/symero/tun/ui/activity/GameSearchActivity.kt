/*
 * Search screen for games: it shows a grid of hot games fetched from the network and a keyword
 * history stored in shared preferences as one comma-joined string, and it hands each submitted
 * query to an embedded result fragment. A query can come from the Enter key, a history tag or a
 * hot-game tile. Each path writes the text into etSearch and calls startSearch, which records the
 * keyword and then forwards it to the fragment. The fragment's empty/non-empty callback and the
 * clearing of the text field decide which of the hot/history panel, the result container and the
 * empty-result view is visible. initViews sets up the lateinit adapters and the fragment, so it
 * must run before any search.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.GridLayoutManager

import com.symero.tun.R
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.GameCategoryData
import com.symero.tun.model.GameListData
import com.symero.tun.ui.adapter.GameHotAdapter
import com.symero.tun.ui.adapter.SearchHistoryAdapter
import com.symero.tun.ui.fragment.GameSearchFragment
import com.symero.tun.ui.widget.AutoLineFeedLayoutManager
import com.symero.tun.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_game_search.*

/**
 * 搜索页面
 */
class GameSearchActivity : RxBaseActivity(), View.OnClickListener {

    private lateinit var mSearchStr: String

    private lateinit var mGameHotAdapter: GameHotAdapter
    private lateinit var mSearchFragment: GameSearchFragment
    private lateinit var mSearchHistoryAdapter: SearchHistoryAdapter

    // Preferences key for the search history, stored as one string of keywords joined by commas,
    // newest first.
    private val SEARCH_HISTORY = "game_search_history"

    // In-memory copy of the stored history. The history adapter's data is reset from this list,
    // and its order is what a tapped history position indexes into.
    private var mHistoryKeywords = mutableListOf<String>()

    companion object {
        fun toGameSearchActivity(context: Context) {
            context.startActivity(Intent(context, GameSearchActivity::class.java))
        }
    }

    override fun initToolBar() {
        StatusBarUtils.setStatusTextColor(true, this);
        StatusBarUtils.setStatusBarColor(this, R.color.background_white);
        cl_content.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0)

        tv_cancel.setOnClickListener(this)
        btn_feedback.setOnClickListener(this)
        iv_search_del.setOnClickListener(this)
        // Clearing the field returns the screen to the hot/history panel and hides both the result
        // container and the empty-result view. Non-empty text only reveals the clear button.
        etSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    iv_search_del.visibility = View.VISIBLE
                } else {
                    iv_search_del.visibility = View.GONE
                    llHotHistory.visibility = View.VISIBLE
                    fl_search.visibility = View.GONE
                    ll_null_search.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private var manager: InputMethodManager? = null

    override fun onClick(v: View?) {
        // A null view returns before any branch is tried.
        when (v?.id ?: return) {
            R.id.tv_cancel -> {
                onBackPressed()
            }
            R.id.iv_history_del -> {
                cleanHistory()
            }
            R.id.iv_search_del -> {
                etSearch.setText("")
            }
            R.id.btn_feedback -> {
                searchFeedback()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_game_search
    }

    override fun initViews(savedInstanceState: Bundle?) {
        iv_history_del.setOnClickListener(this)
        manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        etSearch.setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER) {
                // Acting only on ACTION_DOWN keeps one Enter press, which sends both a down and an
                // up event, from starting two searches.
                if (keyEvent!!.action == KeyEvent.ACTION_DOWN) {
                    if (manager!!.isActive) {
                        manager!!.hideSoftInputFromWindow(etSearch.applicationWindowToken, 0)
                    }
                    startSearch()
                }
            }
            // Returning false leaves the key event unconsumed, so the default handling of Enter
            // still runs after the search starts.
            false
        }
        initGameHotRecyclerView()
        initSearchRecyclerView()
        initSearchHistoryRecyclerView()
        initRequest()
    }

    /**
     * 搜索反馈
     */
    private fun searchFeedback() {
        RecommendActivity.toRecommendActivity(this)
    }

    /**
     * 搜索历史初始化
     */
    private fun initSearchHistoryRecyclerView() {
        mSearchHistoryAdapter = SearchHistoryAdapter(R.layout.item_search_history, ArrayList<String>())
        // The position is looked up in mHistoryKeywords rather than in the adapter. This matches
        // because the adapter's data was set from that list.
        mSearchHistoryAdapter.setOnItemClickListener { adapter, view, position ->
            etSearch.text = Editable.Factory.getInstance().newEditable(mHistoryKeywords[position])
            startSearch()
        }
        rvSearchHistory.layoutManager = AutoLineFeedLayoutManager()
        rvSearchHistory.adapter = mSearchHistoryAdapter

        // Joining keywords with commas on save means splitting on commas restores them in
        // newest-first order. An empty stored value leaves the list empty and the history block at
        // its layout visibility.
        val string = SharedPreferencesUtil.getString(SEARCH_HISTORY, "")
        if (string.isNotEmpty()) {
            mHistoryKeywords = string.split(",").toMutableList()
            if(mHistoryKeywords.size > 0){
                llHistory.visibility = View.VISIBLE
            }
        }
        mSearchHistoryAdapter.setNewData(mHistoryKeywords)
        mSearchHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * 热门游戏
     */
    private fun initGameHotRecyclerView() {
        mGameHotAdapter = GameHotAdapter(R.layout.item_hot_game, ArrayList<GameListData>())
        // Tapping a tile searches by that game's gname, exactly as if the name had been typed.
        mGameHotAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as GameListData
            etSearch.text = Editable.Factory.getInstance().newEditable(item.gname)
            startSearch()
        }
        rvGameHot.layoutManager = GridLayoutManager(this, 4)
        rvGameHot.adapter = mGameHotAdapter
    }

    /**
     * 初始化搜索结果 Fragment
     */
    private fun initSearchRecyclerView() {
        mSearchFragment = GameSearchFragment.newInstance()
        // The fragment is added once into fl_search. That container stays hidden until the
        // empty-result listener reports results.
        supportFragmentManager.beginTransaction().add(R.id.fl_search, mSearchFragment).commit()
        mSearchFragment.setOnSearchIsEmptyListener(object : GameSearchFragment.OnSearchIsEmptyListener {
            override fun onIsEmpty(isEmpty: Boolean) {
                if (isEmpty) {
                    llHotHistory.visibility = View.GONE
                    fl_search.visibility = View.GONE
                    ll_null_search.visibility = View.VISIBLE
                } else {
                    llHotHistory.visibility = View.GONE
                    ll_null_search.visibility = View.GONE
                    fl_search.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * 初始化请求
     */
    private fun initRequest() {
        // The hot panel and grid are shown only when the returned list has entries. An empty list
        // leaves both at their layout visibility.
        NetWokeAgent.postGameHot(object : JsonResponseHandler<GameCategoryData>() {
            override fun success(response: GameCategoryData) {
                if (response.gameList.isNotEmpty()) {
                    llHotHistory.visibility = View.VISIBLE
                    llGameHot.visibility = View.VISIBLE
                    mGameHotAdapter.setNewInstance(response.gameList)
                }
            }
        })
    }

    /**
     * 开始搜索
     */
    private fun startSearch() {
        mSearchStr = etSearch.text.toString()
        // Empty text shows a toast and neither saves history nor searches. Text made only of
        // spaces is not empty and goes through.
        if (etSearch.text.isEmpty()) {
            ToastUtil.shortToast("请输入搜索的内容")
            return
        } else {
            // 保存搜索记录
            saveHistory()
            mSearchFragment.setSerch(mSearchStr)
        }

    }

    /**
     * 保存历史记录，已存在的关键词不重复保存
     */
    private fun saveHistory() {
        // Duplicates are checked against mHistoryKeywords, not the stored string. For example,
        // with history "b,a", typing "c" stores "c,b,a" and inserts c at index 0. Typing "a" again
        // changes nothing, but the list is still refreshed and the history block shown.
        val searchStr = etSearch.text.toString()
        val history = SharedPreferencesUtil.getString(SEARCH_HISTORY)

        // Both branches run the same membership test; the Stream API used in the second branch is
        // only available from API 24.
        val isNew = if (Build.VERSION.SDK_INT < 24) {
            !mHistoryKeywords.any { TextUtils.equals(it, searchStr) }
        } else {
            mHistoryKeywords.stream().filter { TextUtils.equals(it, searchStr) }.count() == 0L
        }

        if (!TextUtils.isEmpty(searchStr) && isNew) {
            if (history.isEmpty()) {
                SharedPreferencesUtil.saveValue(SEARCH_HISTORY, searchStr)
            } else {
                SharedPreferencesUtil.saveValue(SEARCH_HISTORY, "$searchStr,$history")
            }
            mHistoryKeywords.add(0, searchStr)
        }
        mSearchHistoryAdapter.setNewData(mHistoryKeywords)
        mSearchHistoryAdapter.notifyDataSetChanged()
        llHistory.visibility = View.VISIBLE
    }

    /**
     * 清除历史
     */
    fun cleanHistory() {
        // The stored key and the in-memory list are both emptied, so the next saveHistory starts a
        // fresh string without a leading comma.
        SharedPreferencesUtil.remove(SEARCH_HISTORY)
        mHistoryKeywords.clear()
        mSearchHistoryAdapter.notifyDataSetChanged()
        llHistory.visibility = View.GONE
    }
}
