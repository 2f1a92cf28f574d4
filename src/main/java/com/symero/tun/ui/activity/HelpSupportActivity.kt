/*
 * Help and feedback screen: it fetches a list of help items and shows them in a vertical list
 * framed by a fixed header and footer view. Tapping an item opens its detail screen. helpSupports
 * holds the latest fetched list, and the click handler indexes into it. A loading overlay covers
 * cl_content from the request's begin to its end.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.HelperListData
import com.symero.tun.ui.adapter.HipSupportAdapter
import com.symero.tun.ui.widget.HelpSupportFooterView
import com.symero.tun.ui.widget.HelpSupportHeaderView
import kotlinx.android.synthetic.main.activity_help_support.*

/**
 * 帮助与反馈
 */
class HelpSupportActivity : BaseNavbarActivity() {

    private var helpSupportAdapter : HipSupportAdapter? = null
    private var helpSupports: List<HelperListData.HelperTtem> = ArrayList()
    private val mLoadingUtils = LoadingUtils()


    companion object{
        fun toHelpSupportActivity(context: Context){
            context.startActivity(Intent(context,HelpSupportActivity::class.java))
        }
    }


    override fun initChildView(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this);

        // The adapter starts over the empty helpSupports list. Its rows only appear once the
        // request in initRequest succeeds.
        helpSupportAdapter = HipSupportAdapter(R.layout.item_help, helpSupports)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_help_support.layoutManager = layoutManager
        rv_help_support.adapter = helpSupportAdapter
        helpSupportAdapter!!.addFooterView(HelpSupportFooterView(this))
        helpSupportAdapter!!.addHeaderView(HelpSupportHeaderView(this))

        // The position is used directly on helpSupports, which success replaces with
        // response.list.
        helpSupportAdapter!!.setOnItemClickListener { adapter, view, position ->
            val helperTtem = helpSupports[position]
            FooterDetailsActivity.toIssueDetailsActivity(this, helperTtem)
        }
    }

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_help_feedback)
    }

    override fun initRequest() {
        // The base class's request setup runs before the help list is requested.
        super.initRequest()
        NetWokeAgent.postHelperList(object :JsonResponseHandler<HelperListData>(){
            override fun success(response: HelperListData) {
                helpSupports = response.list
                // toMutableList hands the adapter a new list, so changes the adapter makes to its
                // data do not alter helpSupports.
                helpSupportAdapter!!.setNewInstance(helpSupports.toMutableList())
                helpSupportAdapter!!.notifyDataSetChanged()
            }

            override fun begin() {
                super.begin()
                // A translucent overlay is placed over cl_content while the request runs. end
                // removes it whether or not success was called.
                mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
            }

            override fun end() {
                super.end()
                mLoadingUtils.hideLoading()
            }
        })
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_help_support
    }

}
