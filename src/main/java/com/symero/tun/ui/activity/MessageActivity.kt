/*
 * Shows the user's messages in a pull-to-refresh RecyclerView. initRequest posts for the list and
 * keeps the refresh spinner on from begin to end. It swaps the adapter data only when the response
 * is non-empty, and end then shows the empty-state layout whenever the adapter holds no items.
 * Tapping an item that has a URL opens it in WebActivity, adding a dark color-scheme parameter
 * when the app is in dark theme.
 */
package com.symero.tun.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.MessageListData
import com.symero.tun.ui.adapter.MessageListAdapter
import com.symero.tun.ui.widget.NavBarView

class MessageActivity:BaseNavbarActivity(){
    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_mine_message)
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.color_title)
        findViewById<NavBarView>(R.id.navbar).setBackImageResource(R.mipmap.icon_back_white)
        findViewById<NavBarView>(R.id.navbar).setTitleColor(R.color.text_white)
        StatusBarUtils.setStatusBarColor(this,R.color.color_title)
        initPullRefresh()
        mMessageListAdapter= MessageListAdapter(R.layout.item_message,mMessageList)
        // Items with an empty url ignore taps. In dark theme the parameter is joined with "&", so
        // a url ending in "?id=3" becomes one ending in "?id=3&prefers-color-scheme=dark".
        mMessageListAdapter.setOnItemClickListener{adapter,view,position->
            if (mMessageList[position].url.isNotEmpty()){
                if (App.mInstance.isDarkTheme()){
                    WebActivity.toWebViewActivity(this,"${mMessageList[position].url}&prefers-color-scheme=dark")
                }else{
                    WebActivity.toWebViewActivity(this,mMessageList[position].url)
                }

            }
        }
        findViewById<RecyclerView>(R.id.rv_message_list).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_message_list).adapter=mMessageListAdapter
    }
    override fun getChlidLayoutId(): Int {
        return R.layout.activity_message_list
    }



    //消息适配器
    private lateinit var mMessageListAdapter: MessageListAdapter
    //消息列表
    private var mMessageList:MutableList<MessageListData.MessageData> = mutableListOf()

    private fun initPullRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeColors(
            resources.getColor(R.color.color_blue),
            resources.getColor(R.color.color_orange),
            resources.getColor(R.color.color_green),
            resources.getColor(R.color.color_amber),
            resources.getColor(R.color.color_pink)
        )
        // A swipe reruns the same request used for the first load.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            initRequest()
        }
    }

    override fun initRequest() {
        super.initRequest()
        NetWokeAgent.postMessageList(object : JsonResponseHandler<MessageListData>(){
            override fun begin() {
                super.begin()
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing=true
            }
            override fun success(response: MessageListData) {
                // An empty response leaves the previous items in place, so a refresh that returns
                // nothing keeps the old messages shown instead of clearing them.
                if (response.list.isNotEmpty()){
                    mMessageList=response.list.toMutableList()
                    mMessageListAdapter.setNewData(mMessageList)
                }
            }
            override fun end() {
                super.end()
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing=false
                // The empty state is decided from the adapter's data rather than the response, so
                // earlier items keep the empty layout hidden even after an empty refresh.
                if (mMessageListAdapter.data.size < 1) {
                    findViewById<LinearLayout>(R.id.layout_null_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_null_data).visibility = View.GONE
                }
            }
        })
    }
}
