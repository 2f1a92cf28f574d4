package com.symero.tun.acct

import android.widget.CheckBox
import android.widget.EditText
import com.symero.tun.R
import com.symero.tun.common.netwoke.HttpClient
import com.symero.tun.common.netwoke.interceptor.TokenExpiredInterceptor
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.LoginManger
import com.symero.tun.ui.activity.BindPhoneActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.UserAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SessionTest : AcctTest() {

    private fun loginScreenInLogoutMode() {
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginPhoneActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("logout", false))
    }

    @Test
    fun logoutClearsTheUserAndOpensTheLoginScreen() {
        signedIn()
        val account = Robolectric.buildActivity(UserAccountActivity::class.java).setup().get()
        LoginManger.exitLogin(account)
        assertNull(UserLoginInfo.getCurrent())
        assertTrue(account.isFinishing)
        loginScreenInLogoutMode()
    }

    /**
     * Every earlier test's App bound its own listener on the process-wide HttpClient; after the
     * first one logs out, the next finds AppManager's stack empty. Only this App's stays.
     */
    private fun onlyThisAppListens() {
        val interceptor = HttpClient::class.java.getDeclaredField("tokenExpiredInterceptor")
            .apply { isAccessible = true }.get(HttpClient.instance())
        val listeners = TokenExpiredInterceptor::class.java.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(interceptor) as MutableList<*>
        listeners.subList(0, listeners.size - 1).clear()
    }

    @Test
    fun expiredTokenLogsOut() {
        onlyThisAppListens()
        signedIn("token-expired-1002")
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etPhone).setText("13900000081")
        activity.findViewById<EditText>(R.id.etForgetCode).setText("123456")
        activity.findViewById<CheckBox>(R.id.checkBox_automatic_login).isChecked = true
        tap(activity.findViewById(R.id.btnLogin))
        idleUntil { UserLoginInfo.getCurrent() == null }
        lastToast()
        assertTrue(ShadowToast.showedToast("登录过期,重新登录"))
        loginScreenInLogoutMode()
    }
}
