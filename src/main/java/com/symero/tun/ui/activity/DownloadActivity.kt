/*
 * Hosts two pager pages, a DownloadFragment and a GameUpdateFragment, tied to a segment tab bar,
 * plus a toolbar that switches both pages into an edit mode. mFragments is filled once in
 * setViewPager. Its index is shared by the tab bar, the pager adapter and the click handlers, so a
 * tab, a page and an mFragments entry at the same position refer to the same fragment. The delete
 * label shows a checked count that arrives through EventBus or is pushed directly when a tab is
 * chosen.
 */
package com.symero.tun.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.symero.tun.R
import com.symero.tun.base.BaseDownloadUpdateFragment
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.event.GameDownLoadUpdateCheckedEvent
import com.symero.tun.ui.adapter.CustomerViewPager
import com.symero.tun.ui.fragment.DownloadFragment
import com.symero.tun.ui.mvvm.download.update.GameUpdateFragment
import com.symero.tun.utils.ToastUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadActivity : RxBaseActivity() {

    /**
     * The order must match mFragments: index 0 is the download page and index 1 is the update
     * page.
     */
    private val mTitles = arrayOf("下载游戏", "更新游戏")

    /**
     * Filled only in setViewPager and read by MyPagerAdapter, so it must be complete before the
     * adapter is attached.
     */
    private val mFragments = ArrayList<BaseDownloadUpdateFragment>()


    override fun getLayoutId(): Int = R.layout.activity_download

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        // Starts the delete label at a count of 0 until a checked event or a tab switch supplies
        // the real number.
        findViewById<TextView>(R.id.tv_del).text = resources.getString(R.string.title_del, 0)
        findViewById<SegmentTabLayout>(R.id.tl_segment).setTabData(mTitles)
        setViewPager()
    }

    override fun initToolBar() {
        findViewById<ImageView>(R.id.iv_nav_bar_back).setOnClickListener { onBackPressed() }
        // Edit mode is entered only when the current page has data. It then hides tv_set, shows
        // ll_operation and puts every fragment, not just the visible one, into editing. With no
        // data, a toast is chosen by the fragment's type.
        findViewById<TextView>(R.id.tv_set).setOnClickListener { view ->
            if (mFragments[findViewById<SegmentTabLayout>(R.id.tl_segment).currentTab].dataSize() > 0) {
                findViewById<LinearLayout>(R.id.ll_operation).visibility = View.VISIBLE
                view.visibility = View.GONE
                for (fragment in mFragments) {
                    fragment.setEditor(true)
                }
            } else if (mFragments[findViewById<SegmentTabLayout>(R.id.tl_segment).currentTab] is DownloadFragment) {
                ToastUtil.shortToast("当前暂无下载")
            } else if (mFragments[findViewById<SegmentTabLayout>(R.id.tl_segment).currentTab] is GameUpdateFragment) {
                ToastUtil.shortToast("更新不可编辑")
            }
        }
        // Deletes only on the current tab's fragment, then leaves edit mode on all fragments and
        // restores tv_set.
        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_operation).visibility = View.GONE
            findViewById<TextView>(R.id.tv_set).visibility = View.VISIBLE
            mFragments[findViewById<SegmentTabLayout>(R.id.tl_segment).currentTab].cancelDownload()
            for (fragment in mFragments) {
                fragment.setEditor(false)
            }
        }

        // Leaves edit mode without deleting and undoes the same visibility swap made by tv_set.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_operation).visibility = View.GONE
            findViewById<TextView>(R.id.tv_set).visibility = View.VISIBLE
            for (fragment in mFragments) {
                fragment.setEditor(false)
            }
        }
    }


    private fun setViewPager() {
        // After a restart the pager shows the fragments the FragmentManager restored (tagged by
        // FragmentPagerAdapter), so those are the ones held here.
        mFragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:0") as DownloadFragment? ?: DownloadFragment.newInstance())
        // The restored-or-new lookup uses the tag for position 1, so this entry must stay second
        // to line up with page 1.
        mFragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:1") as GameUpdateFragment? ?: GameUpdateFragment.newInstance())

        // MyPagerAdapter reads mFragments, so it is attached only after both fragments are added.
        findViewById<CustomerViewPager>(R.id.viewpager).adapter = MyPagerAdapter(supportFragmentManager)
        findViewById<SegmentTabLayout>(R.id.tl_segment).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Calls the subscriber method directly rather than posting to EventBus, so the
                // label refreshes right away from the checkedSum of the fragment at the bar's
                // currentTab.
                onDeleteCheckedEvent(GameDownLoadUpdateCheckedEvent(mFragments[findViewById<SegmentTabLayout>(R.id.tl_segment).currentTab].checkedSum()))
                findViewById<CustomerViewPager>(R.id.viewpager).currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })

        findViewById<CustomerViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Keeps the tab bar in step when the user swipes the pager, which mirrors the tab
                // listener above.
                findViewById<SegmentTabLayout>(R.id.tl_segment).currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        findViewById<CustomerViewPager>(R.id.viewpager).currentItem = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so checked events reach the label only
        // while the activity exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it writes to a TextView, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteCheckedEvent(event: GameDownLoadUpdateCheckedEvent) {
        findViewById<TextView>(R.id.tv_del).text = resources.getString(R.string.title_del, event.checkedSum)
    }

    /**
     * Serves pages straight from mFragments, so its count is the list size, 2 after setViewPager,
     * and its titles come from mTitles at the same index.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }
}
