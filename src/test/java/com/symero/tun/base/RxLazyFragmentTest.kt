/*
 * Hosts a RxLazyFragment subclass in a bare FragmentActivity and records the order of its hooks.
 * With a false user-visible hint the fragment only builds its view. The first true hint runs
 * lazyLoadData and loadData once, and later flips of the hint call only onVisible and onInvisible.
 * A fragment added while already visible loads during the commit, and hide/show transactions then
 * toggle visibility without loading again.
 */
package com.symero.tun.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The lazy fragments of the home and download pagers load once, when first shown with a view. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class RxLazyFragmentTest {

    /**
     * Each override appends a tag to calls; lazyLoadData appends its tag and then defers to the
     * base, which the expected order shows calling loadData.
     */
    class PageFragment : RxLazyFragment() {
        val calls = ArrayList<String>()
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun finishCreateView(state: Bundle?) { calls.add("view") }
        override fun lazyLoadData() { calls.add("lazy"); super.lazyLoadData() }
        override fun loadData() { calls.add("load") }
        override fun onVisible() { calls.add("visible") }
        override fun onInvisible() { calls.add("invisible") }
    }

    /**
     * The hint is set before the add so the fragment already knows whether it is shown when its
     * view is created; commitNow runs the transaction synchronously.
     */
    private fun host(fragment: PageFragment, visible: Boolean): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment.userVisibleHint = visible
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    @Test
    fun pagerPageLoadsOnceOnFirstSelection() {
        val page = PageFragment()
        host(page, visible = false)
        assertEquals(listOf("view"), page.calls)
        // The base keeps the activity it is attached to in mActivity.
        assertEquals(page.requireActivity(), page.mActivity)

        page.userVisibleHint = true
        page.userVisibleHint = false
        page.userVisibleHint = true
        // The second true hint adds only a visible tag, so loading happens once.
        assertEquals(listOf("view", "lazy", "load", "visible", "invisible", "visible"), page.calls)
    }

    @Test
    fun shownFragmentLoadsWhenResumedAndHidingOnlyTogglesVisibility() {
        val page = PageFragment()
        val activity = host(page, visible = true)
        assertEquals(listOf("view", "lazy", "load", "visible"), page.calls)

        activity.supportFragmentManager.beginTransaction().hide(page).commitNow()
        activity.supportFragmentManager.beginTransaction().show(page).commitNow()
        assertEquals(listOf("view", "lazy", "load", "visible", "invisible", "visible"), page.calls)
    }
}
