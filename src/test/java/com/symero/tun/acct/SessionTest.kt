package com.symero.tun.acct

import android.widget.CheckBox
import android.widget.EditText
import com.symero.tun.R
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
        loggedIn()
        val account = Robolectric.buildActivity(UserAccountActivity::class.java).setup().get()
        LoginManger.exitLogin(account)
        assertNull(UserLoginInfo.getCurrent())
        assertTrue(account.isFinishing)
        loginScreenInLogoutMode()
    }

    @Test
    fun expiredTokenLogsOut() {
        loggedIn("token-expired-1002")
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
