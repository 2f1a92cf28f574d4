/*
 * Shows help-and-feedback entries in two tabs, each a ProcessingListFragment built with a
 * different argument, plus a button that opens the feedback form. setViewPager fills mFragments
 * and hands them to a pager adapter, which reads the count and pages from that list and the titles
 * from mTitles by position, then binds the tab strip to the pager.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.ui.fragment.ProcessingListFragment
import kotlinx.android.synthetic.main.activity_processing_list.*

/**
 * 帮助与反馈页面
 */
class ProcessingListActivity : BaseNavbarActivity() {
    // Tab titles are matched to mFragments by index, so both must keep the same length and order.
    private val mTitles = arrayOf("处理中", "已关闭")
    private val mFragments: ArrayList<Fragment> = arrayListOf()

    companion object {
        fun toProcessingListActivity(context: Context) {
            context.startActivity(Intent(context, ProcessingListActivity::class.java))
        }
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        btn_commit.setOnClickListener {
            CommitFeedbackActivity.toCommitFeedbackActivity(this)
        }
        setViewPager()
    }

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_help_feedback)
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_processing_list
    }

    // Each call appends to mFragments, so it must run only once per activity instance, as it does
    // from initChildView.
    private fun setViewPager() {
        mFragments.add(ProcessingListFragment.newInstance(1))
        mFragments.add(ProcessingListFragment.newInstance(3))
        viewpager.adapter = MyPagerAdapter(supportFragmentManager)
        sliding_tabs.setViewPager(viewpager, mTitles)
        viewpager.currentItem = 0
    }

    // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem is
    // only asked for a page the manager does not already hold.
    private inner class MyPagerAdapter(fm: androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return mFragments[position]
        }
    }


}
