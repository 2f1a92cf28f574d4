/*
 * Tests how a session ends: an explicit logout through LoginManger.exitLogin, or an expired token
 * found at startup from SplashActivity or mid-session from HomeActivity. Each path must clear the
 * stored user and start LoginPhoneActivity with the logout extra set. The expiry paths must do
 * this only once, with a single toast.
 */
package com.symero.tun.acct

import android.view.View
import com.symero.tun.R
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.LoginManger
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.SplashActivity
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.ui.activity.UserAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SessionTest : AcctTest() {

    private fun loginScreenInLogoutMode() {
        // The intent is read from the application, which sees starts from any context. Reading it
        // also removes it from Robolectric's queue of started activities.
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginPhoneActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("logout", false))
    }

    @Test
    fun logoutClearsTheUserAndOpensTheLoginScreen() {
        loggedIn()
        val account = Robolectric.buildActivity(UserAccountActivity::class.java).setup().get()
        LoginManger.exitLogin(account)
        assertNull(UserLoginInfo.getCurrent())
        // exitLogin also finishes the activity it is given.
        assertTrue(account.isFinishing)
        loginScreenInLogoutMode()
    }

    /** One expiry: the one toast that says so, and the login screen once, in logout mode. */
    private fun loggedOutOnce() {
        idleUntil { UserLoginInfo.getCurrent() == null }
        // The extra 2_000 lets late failing responses arrive, so a second logout would show up in
        // the checks below.
        idleRealTime(2_000)
        loginScreenInLogoutMode()
        // Null here means no second login screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(ShadowToast.showedToast("登录过期,重新登录"))
    }

    @Test
    fun expiredTokenAtStartLogsOutOnce() {
        loggedIn("token-expired-1002")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Startup shows the permission dialog first, and cancelling it lets startup continue with
        // the expired token in place.
        idleUntil { ShadowDialog.getLatestDialog() is PermissionRequestDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        loggedOutOnce()
    }

    @Test
    fun expiredTokenMidSessionLogsOutOnce() {
        loggedIn("token-expired-1002")
        // Home is made visible with the expired token stored, and loggedOutOnce then waits for the
        // session to end.
        Robolectric.buildActivity(HomeActivity::class.java).setup().visible()
        loggedOutOnce()
    }
}
