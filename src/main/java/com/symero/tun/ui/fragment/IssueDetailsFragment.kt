package com.symero.tun.ui.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings

import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.model.HelperListData
import com.symero.tun.ui.activity.AccountRemovingActivity
import com.symero.tun.ui.activity.CommitFeedbackActivity
import kotlinx.android.synthetic.main.fragment_issue_details.*

class IssueDetailsFragment() : RxLazyFragment() {
    // The topic travels in the arguments, so the system can recreate the fragment without it.
    constructor(data: HelperListData.HelperTtem) : this() {
        arguments = Bundle().apply { putSerializable("data", data) }
    }
    private val mLoadingUtils = LoadingUtils()
    private val mMobileFaq by lazy { arguments!!.getSerializable("data") as HelperListData.HelperTtem }

    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        web_view.settings.javaScriptEnabled = true
        // A color of 0 is fully transparent, so the fragment background shows through the page.
        web_view.setBackgroundColor(0)
        if (App.mInstance.isDarkTheme()) {
            // In dark theme the page id is followed by a prefers-color-scheme=dark query
            // parameter.
            web_view.loadUrl(HttpURLConstant.POST_HELPER_DETAILS + mMobileFaq.id + "?prefers-color-scheme=dark")
        }else{
            web_view.loadUrl(HttpURLConstant.POST_HELPER_DETAILS + mMobileFaq.id)
        }
        // The mixed-content setting is skipped on API 21 and lower; plain-HTTP content is never
        // loaded into the page, which runs JavaScript with the JSBridge.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        web_view.settings.blockNetworkImage = false
        btn_help_feedback.setOnClickListener {
            CommitFeedbackActivity.toCommitFeedbackActivity(context!!)
        }

        addJsBridge()

    }

    // Lets the help page request the account removal screen
    private fun addJsBridge() {
        web_view.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun postMessage(message: String) {
                // Only the exact "REMOVE_ACCOUNT" message does anything; all other messages are
                // ignored. The page calls this as JSBridge.postMessage.
                if (message == "REMOVE_ACCOUNT") {
                    val intent = Intent(context, AccountRemovingActivity::class.java)
                    startActivity(intent)
                }
            }
        }, "JSBridge")
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_issue_details
    }
}
