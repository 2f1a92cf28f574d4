/*
 * Drives WeChat sign-in through Robolectric by building WXEntryActivity from the intent
 * wechatDelivers makes for a code, then idling until that screen finishes before reading
 * UserLoginInfo and the next started activity. A code of a known user ends on HomeActivity with
 * automatic login set. A new code leads to LoginWechatActivity, whose intent is reused to build
 * the bind screen, where a phone is bound before home opens.
 */
package com.symero.tun.acct

import com.symero.tun.R
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.LoginWechatActivity
import com.symero.tun.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WechatLoginTest : AcctTest() {

    @Test
    fun wechatCodeOfAKnownUserLogsInAndOpensHome() {
        // The phone login screen is built first so the test can check that a WeChat login also
        // finishes it.
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatDelivers("wx-code-demo")).setup().get()
        // The entry screen finishes once the login answer is handled, so waiting on isFinishing
        // puts the reads below after the network work.
        idleUntil { entry.isFinishing }
        val user = UserLoginInfo.getCurrent()!!
        assertEquals("demo_user", user.username)
        assertTrue(user.token.startsWith("token-"))
        assertTrue(UserLoginInfo.isAutomaticLogin())
        assertEquals(HomeActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun firstWechatLoginBindsAPhone() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatDelivers("wx-code-new")).setup().get()
        idleUntil { entry.isFinishing }
        // The bind screen's intent is taken as started and passed unchanged to buildActivity, so
        // the extras the entry screen put on it reach LoginWechatActivity.
        val bind = shadowOf(entry).nextStartedActivity
        assertEquals(LoginWechatActivity::class.java.name, bind.component!!.className)

        val activity = Robolectric.buildActivity(LoginWechatActivity::class.java, bind).setup().get()
        bindPhone(activity, "13900000061")
        idleUntil { activity.isFinishing }
        assertEquals("13900000061", UserLoginInfo.getCurrent()!!.phone)
        assertEquals("微信用户", UserLoginInfo.getCurrent()!!.wechatNickname)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bindScreenChecksItsFields() {
        // Built with no intent, unlike the bind screen above, so the field checks run without any
        // WeChat code.
        bindPhoneChecks(Robolectric.buildActivity(LoginWechatActivity::class.java).setup().get())
    }
}
