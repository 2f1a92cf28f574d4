/*
 * Serves ViewPager pages from two lists, titles and fragments, kept index-aligned: addFragment and
 * remove change both together and then call notifyDataSetChanged. mTitles holds the caller's list
 * itself, while the fragment list is a copy. fm must not be null, because `!!` throws.
 */
package com.symero.tun.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.trello.rxlifecycle2.components.support.RxFragment

open class GameHomeAdapter(fm: FragmentManager?, tabIndicators: MutableList<String>, fragments: MutableList<Fragment>)
    : FragmentPagerAdapter(fm!!, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
    var mTitles: MutableList<String> = tabIndicators
    private var mNewsFragmentList: MutableList<Fragment> = fragments.toMutableList()
    private var mFragmentManager: FragmentManager? = fm

    override fun getPageTitle(position: Int): CharSequence? {
        // A missing title yields an empty string, so having fewer titles than fragments does not
        // throw.
        return if (mTitles.size > position) mTitles[position] else ""
    }

    override fun getItem(position: Int): Fragment {
        return mNewsFragmentList[position]
    }

    override fun getCount(): Int {
        return mNewsFragmentList.size
    }

    fun addFragment(fragment: RxFragment, title: String) {
        mTitles.add(title)
        mNewsFragmentList.add(fragment)
        notifyDataSetChanged()
    }

    fun remove(title: String?) {
        // A null or unknown title gives -1 and nothing changes. When titles repeat, only the first
        // match is removed.
        val removePosition = mTitles.indexOf(title)
        if (removePosition < 0) return
        mTitles.removeAt(removePosition)
        mNewsFragmentList.removeAt(removePosition)
        notifyDataSetChanged()
    }

    /**
     * A page whose fragment is gone is dropped, and the others move to their fragment's new index,
     * so after remove() the pages match their titles again.
     */
    override fun getItemPosition(`object`: Any): Int {
        val position = mNewsFragmentList.indexOf(`object`)
        return if (position < 0) POSITION_NONE else position
    }

    override fun getItemId(position: Int): Long {
        // FragmentPagerAdapter tags added fragments with this id, so a different fragment object
        // at the same position gets its own id.
        return mNewsFragmentList[position].hashCode().toLong()
    }

}
