package com.symero.tun.ui.activity

import android.os.Bundle
import android.webkit.WebView
import com.blankj.utilcode.util.SPUtils
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity

/**
 * Shows the agreement page whose title and URL the caller stored under "panda_title" and
 * "panda_web_url" just before starting it.
 */
class ReWebViewActivity : BaseNavbarActivity() {

    override fun getChlidLayoutId(): Int = R.layout.activity_double_channel

    override fun nabBarTitle(): String = SPUtils.getInstance().getString("panda_title")

    override fun initChildView(savedInstanceState: Bundle?) {
        findViewById<WebView>(R.id.web_view).loadUrl(SPUtils.getInstance().getString("panda_web_url"))
    }
}
