/*
 * Drives the account screen and the two password screens under Robolectric, reading results from
 * view text and the latest toast. The account tests start logged in, build UserAccountActivity and
 * follow the intent it starts into ChangePasswordActivity, while ForgetPWActivity is built
 * directly. Both password screens go through passwordChecks. It fills one field per step, so each
 * tap meets exactly the next missing or mismatched field.
 */
package com.symero.tun.acct

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.ChangePasswordActivity
import com.symero.tun.ui.activity.ForgetPWActivity
import com.symero.tun.ui.activity.UserAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The screens only their own start helpers reach: they open and check their fields. */
class AccountScreensTest : AcctTest() {

    /**
     * Each tap is followed by the toast it must raise, in the order the screen validates: phone,
     * code, password, confirmation, then equality. Filling one more field per step moves the
     * failure forward by exactly one check.
     */
    private fun passwordChecks(activity: Activity) {
        val next = activity.findViewById<View>(R.id.next_button_action)
        // The code button and the next button word their empty-phone toasts differently (为空 versus
        // 空), so the two asserts also tell which handler ran.
        activity.findViewById<View>(R.id.forget_code_action).performClick()
        assertEquals("手机号不能为空！", lastToast())
        next.performClick()
        assertEquals("手机号不能空！", lastToast())
        activity.findViewById<EditText>(R.id.etForgetUserName).setText("13800000001")
        next.performClick()
        assertEquals("验证码不能为空！", lastToast())
        activity.findViewById<EditText>(R.id.forget_code_edit).setText("123456")
        next.performClick()
        assertEquals("密码不能为空！", lastToast())
        activity.findViewById<EditText>(R.id.etForgetPassword1).setText("secret1")
        next.performClick()
        assertEquals("确认密码不能为空！", lastToast())
        // secret1 and secret2 differ on purpose, so the last check reached is the mismatch.
        activity.findViewById<EditText>(R.id.etForgetPassword2).setText("secret2")
        next.performClick()
        assertEquals("两次密码不相同！", lastToast())
    }

    @Test
    fun accountScreenMasksThePhoneAndOpensChangePassword() {
        loggedIn()
        val account = Robolectric.buildActivity(UserAccountActivity::class.java).setup().get()
        // The phone is shown masked: the first four and last four digits stay and the middle three
        // become stars, so the 11-digit 13800000001 reads 1380***0001.
        assertEquals("1380***0001", account.findViewById<TextView>(R.id.tv_user_phone).text.toString())
        account.findViewById<View>(R.id.user_password).performClick()
        // The row starts ChangePasswordActivity, and that intent is passed to buildActivity so the
        // screen opens with the same extras.
        val next = shadowOf(account).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, next.component!!.className)
        passwordChecks(Robolectric.buildActivity(ChangePasswordActivity::class.java, next).setup().get())
    }

    @Test
    fun accountScreenShowsAShortNameAndTheWechatRowBinds() {
        agreed()
        // With an empty phone the same view shows the username instead, and a two-character name
        // appears as is.
        UserLoginInfo().apply { token = "token-demo-1001"; user_id = "1001"; phone = ""; username = "ab" }.persisted()
        val account = Robolectric.buildActivity(UserAccountActivity::class.java).setup().get()
        assertEquals("ab", account.findViewById<TextView>(R.id.tv_user_phone).text.toString())
        // The Robolectric device has no WeChat app, so binding stops at the not-installed toast.
        account.findViewById<View>(R.id.user_weixin).performClick()
        assertEquals("未安装微信,无法快速登录!", lastToast())
    }

    @Test
    fun forgetPasswordChecksItsFields() {
        passwordChecks(Robolectric.buildActivity(ForgetPWActivity::class.java).setup().get())
    }
}
