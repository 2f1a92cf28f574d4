/*
 * Shows one feedback ticket, with its type and issue text in labelled fields and its replies in a
 * vertical list. The ticket is read lazily from the "data" argument that the secondary constructor
 * stores, the first time finishCreateView uses it.
 */
package com.symero.tun.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.symero.tun.R
import com.symero.tun.base.RxLazyFragment
import com.symero.tun.model.FeedbackListData
import com.symero.tun.ui.adapter.FeedbackRepliedAdapter
import kotlinx.android.synthetic.main.fragment_issue_replied_details.*

@SuppressLint("CheckResult")
class IssueRepliedDetailsFragment() : RxLazyFragment() {
    // The ticket travels in the arguments, so the system can recreate the fragment without it.
    constructor(data: FeedbackListData.Feedback) : this() {
        arguments = Bundle().apply { putSerializable("data", data) }
    }
    private val feedback by lazy { arguments!!.getSerializable("data") as FeedbackListData.Feedback }
    override fun finishCreateView(state: Bundle?) {
        super.finishCreateView(state)
        tv_title.text = "问题类型：" + feedback.typeText
        tv_content.text = "问题内容：" + feedback.issues
        rv_replied.layoutManager = LinearLayoutManager(context)
        // A change duration of zero means a reply item is redrawn without the change animation.
        rv_replied.itemAnimator!!.changeDuration = 0
        val repliedAdapter = FeedbackRepliedAdapter(R.layout.item_replied, feedback.content.toMutableList())
        rv_replied.adapter = repliedAdapter
        repliedAdapter.notifyDataSetChanged()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_issue_replied_details
    }
}
