/*
 * Tests the phone-binding screen in two ways. A logged-in user binds a new phone and lands on
 * HomeActivity with the session token unchanged. Each missing or invalid field stops the request
 * with its own toast. bindPhoneChecks is an extension on AcctTest so other test classes can run
 * the same walk on their screens.
 */
package com.symero.tun.acct

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.BindPhoneActivity
import com.symero.tun.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The checks of activity_bind_phone's screens (BindPhoneActivity, LoginWechatActivity), each before its request. */
fun AcctTest.bindPhoneChecks(activity: Activity) {
    val phone = activity.findViewById<EditText>(R.id.etPhone)
    val code = activity.findViewById<EditText>(R.id.etForgetCode)
    // The code button needs only the phone. The login button then checks phone presence, format,
    // code and agreement, in that order.
    activity.findViewById<TextView>(R.id.tvForgetCode).performClick()
    assertEquals("手机号不能为空！", lastToast())
    tap(activity.findViewById(R.id.btnLogin))
    assertEquals("用户名不能为空", lastToast())
    // 1390000006a has eleven characters but contains a letter, so it passes the empty check and
    // fails the format check.
    phone.setText("1390000006a")
    tap(activity.findViewById(R.id.btnLogin))
    assertEquals("请输入正确的手机号", lastToast())
    phone.setText("13900000062")
    tap(activity.findViewById(R.id.btnLogin))
    assertEquals("验证码不能为空", lastToast())
    code.setText("123456")
    tap(activity.findViewById(R.id.btnLogin))
    assertEquals("请勾选:已阅读并同意相关服务条款和隐私政策", lastToast())
}

class BindPhoneTest : AcctTest() {

    @Test
    fun bindsANewPhoneToTheAccount() {
        loggedIn()
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bindPhone(activity, "13900000071")
        // Binding finishes asynchronously. The stored user's phone changing shows it has finished,
        // and the token must come through unchanged.
        idleUntil { UserLoginInfo.getCurrent()!!.phone == "13900000071" }
        assertEquals("token-demo-1001", UserLoginInfo.getCurrent()!!.token)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun checksBeforeEachRequest() {
        loggedIn()
        bindPhoneChecks(Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get())
    }
}
