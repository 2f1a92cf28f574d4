/*
 * Opens one of two detail fragments inside fl_context, picked by a type string carried in the
 * launching Intent. Each companion launcher stores a type value under the "Type" key and the
 * Serializable item under its own data key. initChildView reads both back, builds the matching
 * fragment and adds it in a single transaction.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.model.FeedbackListData
import com.symero.tun.model.HelperListData
import com.symero.tun.ui.fragment.IssueDetailsFragment
import com.symero.tun.ui.fragment.IssueRepliedDetailsFragment

import java.io.Serializable

/**
 * 帮助中心 和 问题反馈 详情
 */
class FooterDetailsActivity : BaseNavbarActivity() {

    companion object {
        // 帮助中心 和 问题反馈 详情
        private const val TYPE = "Type"
        /**
         * The type value and the data key below share the same text, but one is a value under TYPE
         * and the other is an extra key, so they do not overwrite each other.
         */
        private const val ISSUE_DETAILS_TYPE = "IssueDetails"
        private const val ISSUE_DETAILS_DATA = "IssueDetails"
        private const val ISSUE_REPLIED_DETAILS_TYPE = "IssueRepliedDetails"
        private const val ISSUE_REPLIED_DETAILS_DATA = "IssueRepliedDetailsData"
        private const val ISSUE_PROCESSING_DETAILS_DATA = "IssueProcessingDetailsData"

        /**
         * 跳转 帮助中心详情
         * @param context
         * @param details (帮助中心 信息)
         */
        fun toIssueDetailsActivity(context: Context, details: HelperListData.HelperTtem) {
            val intent = Intent(context, FooterDetailsActivity::class.java).apply {
                putExtra(TYPE, ISSUE_DETAILS_TYPE)
                // The Serializable cast throws at run time unless HelperTtem implements
                // Serializable. initChildView reads the item back under the same key.
                putExtra(ISSUE_DETAILS_DATA, details as Serializable)
            }
            context.startActivity(intent)
        }

        /**
         * 跳转 问题反馈详情
         * @param context
         * @param details (问题反馈 信息)
         */
        fun toIssueRepliedDetailsActivity(context: Context, details: FeedbackListData.Feedback) {
            val intent = Intent(context, FooterDetailsActivity::class.java).apply {
                putExtra(TYPE, ISSUE_REPLIED_DETAILS_TYPE)
                // Paired with ISSUE_REPLIED_DETAILS_TYPE. initChildView reads this key only when
                // that type is present.
                putExtra(ISSUE_REPLIED_DETAILS_DATA, details as Serializable)
            }
            context.startActivity(intent)
        }
    }


    /***Fragment传递***/

    /**
     * 用于动态加载显示的 Fragment
     */
    private var flContext = Fragment()


    override fun initRequest() {
        super.initRequest()

    }

    override fun getChlidLayoutId(): Int = R.layout.activity_footer_details

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_help_feedback)
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        // If the type is missing or unknown, no branch runs and flContext keeps its blank
        // Fragment, which is still added below.
        when (intent.getStringExtra(TYPE)) {
            ISSUE_DETAILS_TYPE -> {
                // The cast must match the type written by toIssueDetailsActivity; a mismatched
                // extra throws ClassCastException here.
                val details = intent.getSerializableExtra(ISSUE_DETAILS_DATA) as HelperListData.HelperTtem
                flContext = IssueDetailsFragment(details)
            }
            ISSUE_REPLIED_DETAILS_TYPE -> {
                val details = intent.getSerializableExtra(ISSUE_REPLIED_DETAILS_DATA) as FeedbackListData.Feedback
                flContext = IssueRepliedDetailsFragment(details)
            }

        }
        // Adds the chosen fragment into fl_context after the when block has picked it.
        supportFragmentManager.beginTransaction().add(R.id.fl_context, flContext).commit()
    }


}
