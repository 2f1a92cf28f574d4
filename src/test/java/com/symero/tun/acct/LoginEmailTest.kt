/*
 * Tests email login. The phone login screen's navbar end button opens LoginEmailActivity, and a
 * correct mail and password store the user, show the success toast and start HomeActivity. Format
 * and length errors show inline error views instead of toasts. Input that passes those checks but
 * is refused by the server leaves no user and hides both errors. The eye icon switches the
 * password field between masked and visible input types.
 */
package com.symero.tun.acct

import android.view.View
import android.widget.EditText
import com.symero.tun.R
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.LoginEmailActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginEmailTest : AcctTest() {

    @Test
    fun mailAndPasswordLogInAndOpenHome() {
        val phoneLogin = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        phoneLogin.findViewById<View>(R.id.navbar).findViewById<View>(R.id.tv_navbar_end).performClick()
        // Building the email screen from the intent that was actually started checks that the
        // navbar button really leads there.
        val activity = Robolectric.buildActivity(LoginEmailActivity::class.java,
            shadowOf(phoneLogin).nextStartedActivity).setup().get()
        activity.findViewById<EditText>(R.id.et_mail).setText("demo@example.com")
        activity.findViewById<EditText>(R.id.et_password).setText("demo1234")
        tap(activity.findViewById(R.id.btn_login))
        idleUntil { UserLoginInfo.getCurrent() != null }
        assertEquals("demo_user", UserLoginInfo.getCurrent()!!.username)
        assertEquals("登录成功！！！", lastToast())
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun checksMailAndPasswordLength() {
        val activity = Robolectric.buildActivity(LoginEmailActivity::class.java).setup().get()
        val mail = activity.findViewById<EditText>(R.id.et_mail)
        val password = activity.findViewById<EditText>(R.id.et_password)
        val mailError = activity.findViewById<View>(R.id.tv_email_error)
        val passwordError = activity.findViewById<View>(R.id.tv_password_error)

        // demo@example has no dot after the domain and is caught locally.
        mail.setText("demo@example")
        password.setText("demo1234")
        tap(activity.findViewById(R.id.btn_login))
        assertEquals(View.VISIBLE, mailError.visibility)
        mail.setText("demo@example.com")
        // A five-character password fails locally, while eight (demo1234) and nine (demo12345)
        // characters pass.
        password.setText("demo1")
        tap(activity.findViewById(R.id.btn_login))
        assertEquals(View.VISIBLE, passwordError.visibility)

        password.setText("demo12345")
        tap(activity.findViewById(R.id.btn_login))
        // lastToast idles the main looper on every call, so polling it gives the login response
        // time to arrive.
        idleUntil { lastToast() == "账号或密码错误" }
        assertEquals(View.GONE, mailError.visibility)
        assertEquals(View.GONE, passwordError.visibility)
        assertNull(UserLoginInfo.getCurrent())

        activity.findViewById<View>(R.id.iv_password_eyes).performClick()
        // 144 is InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. 129 is TYPE_CLASS_TEXT (1) plus
        // TYPE_TEXT_VARIATION_PASSWORD (128), so a second tap brings the field back to masked.
        assertEquals(144, password.inputType)
        activity.findViewById<View>(R.id.iv_password_eyes).performClick()
        assertEquals(129, password.inputType)
    }
}
