/*
 * Header of the help center list; it only inflates its layout and has no behaviour.
 */
package com.symero.tun.ui.widget

import android.content.Context
import android.widget.FrameLayout
import com.symero.tun.R

/**
 * 帮助中心 列表头部: 常见问题
 */
class HelpSupportHeaderView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.widget_help_support_header, this)
    }
}
