/*
 * Shows a web page inside a white navigation-bar screen. The companion helper starts the activity,
 * and the base activity calls back for the title, the child layout and the view setup, where the
 * WebView loads Constant.DOUBLE_CHANNEL_DETAILS_URL.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.symero.tun.Constant
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.ui.widget.NavBarView

/**
 * 双通道介绍页面
 */
class DoubleChannelWebActivity : BaseNavbarActivity() {

    companion object {
        fun toDoubleChannelWebActivity(context: Context) {
            val intent = Intent(context, DoubleChannelWebActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        findViewById<NavBarView>(R.id.navbar).apply {
            setBackgroundResource(R.color.background_white)
            setBackImageResource(R.mipmap.icon_back_black)
            setTitleColor(R.color.text_black)
        }
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        // window.statusBarColor is assigned after the StatusBarUtils call, so this later value
        // decides the status bar colour the window shows.
        window.statusBarColor = ContextCompat.getColor(this, R.color.primary_text_default_material_dark)
        // 将状态栏的字体颜色调为深色
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Colour 0 is fully transparent, so the layout behind the WebView shows through until the
        // page paints.
        findViewById<WebView>(R.id.web_view).setBackgroundColor(0)
        findViewById<WebView>(R.id.web_view).loadUrl(Constant.DOUBLE_CHANNEL_DETAILS_URL)
    }

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_double_channel)
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_double_channel
    }


}
