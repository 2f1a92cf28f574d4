/*
 * Checks that RxBaseActivity puts each screen on AppManager's stack when it is created and takes
 * it off when it is destroyed. It also checks that finishAllActivity finishes the screens left and
 * empties the stack. The stack is shared static state, so it is cleared before each test.
 */
package com.symero.tun.base

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every screen sits on the AppManager stack from onCreate to onDestroy (token expiry, exit, refusal). */
@RunWith(RobolectricTestRunner::class)
class AppManagerTest {

    /**
     * A bare RxBaseActivity that records the order its setup hooks are called in.
     */
    class Screen : RxBaseActivity() {
        val calls = ArrayList<String>()
        override fun getLayoutId() = -1
        override fun initToolBar() { calls.add("toolbar") }
        override fun initViews(savedInstanceState: Bundle?) { calls.add("views") }
    }

    @Before
    fun emptyStack() {
        AppManager.activityStack.clear()
    }

    @Test
    fun screensJoinTheStackOnCreateAndLeaveOnDestroy() {
        val first = Robolectric.buildActivity(Screen::class.java).setup()
        val second = Robolectric.buildActivity(Screen::class.java).setup()
        val manager = AppManager.getAppManager()
        assertEquals(listOf("toolbar", "views"), first.get().calls)
        // The test expects a layout id of -1 to leave the content frame with no child.
        assertNull(first.get().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertSame(second.get(), manager.currentActivity())

        // Destroying the newer screen must pop it, leaving the first one as current.
        second.pause().stop().destroy()
        assertSame(first.get(), manager.currentActivity())

        manager.finishAllActivity()
        assertTrue(first.get().isFinishing)
        assertTrue(AppManager.activityStack.isEmpty())
    }
}
