/*
 * Footer of the help center list, inflated into this frame layout. tv_my_feedback opens the
 * feedback processing list and btn_feedback opens the feedback form, both started from the
 * constructor's context.
 */
package com.symero.tun.ui.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.symero.tun.R
import com.symero.tun.ui.activity.CommitFeedbackActivity
import com.symero.tun.ui.activity.ProcessingListActivity

/**
 * 帮助中心 列表底部: 我的反馈 和 问题反馈
 */
class HelpSupportFooterView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.widget_help_support_footer, this)
        findViewById<View>(R.id.tv_my_feedback).setOnClickListener {
            ProcessingListActivity.toProcessingListActivity(context)
        }
        findViewById<View>(R.id.btn_feedback).setOnClickListener {
            CommitFeedbackActivity.toCommitFeedbackActivity(context)
        }
    }
}
