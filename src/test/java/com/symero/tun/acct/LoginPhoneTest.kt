/*
 * Tests phone login, a two-step flow on one button. With a valid phone and the agreement ticked,
 * the first tap requests an SMS code and changes the button label from 下一步 to 登录. The second tap
 * sends the code and, on success, stores the user and opens HomeActivity. Other tests follow the
 * privacy link to the web screen, and send the country picker through startActivityForResult and
 * back with its result. They also walk the checks of both steps. Results are read from view text,
 * visibility, toasts and started intents.
 */
package com.symero.tun.acct

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.symero.tun.R
import com.symero.tun.selectcode.PinyinComparator
import com.symero.tun.selectcode.SortModel
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.CityListSelectActivity
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.ReWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginPhoneTest : AcctTest() {

    @Test
    fun phoneAndSmsCodeLogInAndOpenHome() {
        val activity = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        val button = activity.findViewById<TextView>(R.id.btn_login)
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000031")
        activity.findViewById<CheckBox>(R.id.checkBox_automatic_login).isChecked = true
        tap(button)
        // The label changing to 登录 shows that the code request came back and the code row is now
        // shown.
        idleUntil { button.text.toString() == "登录" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cc_register_code).visibility)
        val resend = activity.findViewById<TextView>(R.id.tv_register_code)
        // Right after the request the resend countdown already reads 59s. After sixty simulated
        // seconds on the main looper it returns to the request label.
        assertEquals("59s", resend.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", resend.text.toString())

        // smsCode gives the code sent to this phone, so this second tap logs in.
        activity.findViewById<EditText>(R.id.register_code_edit).setText(smsCode("13900000031"))
        tap(button)
        idleUntil { UserLoginInfo.getCurrent() != null }
        assertEquals("13900000031", UserLoginInfo.getCurrent()!!.phone)
        assertEquals("登录成功！！！", lastToast())
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun privacyPolicyOpensTheApisPage() {
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_privacy_policy).performClick()
        assertEquals(ReWebViewActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The page URL is checked through the panda_web_url preference. It is built from the
        // api.host system property plus the article path.
        assertEquals(System.getProperty("api.host") + "v4/article/info?id=1447", SPUtils.getInstance().getString("panda_web_url"))
    }

    @Test
    fun countryPickerReturnsTheDiallingCode() {
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_nation).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        // The picker is started for a result with CITY_SELECT_RESULT_FRAG, which is what matches
        // the reply to this request.
        assertEquals(CityListSelectActivity.CITY_SELECT_RESULT_FRAG, request.requestCode)

        val picker = Robolectric.buildActivity(CityListSelectActivity::class.java, request.intent).setup().get()
        // names that sort under "#" are equal to each other
        assertEquals(0, PinyinComparator().compare(SortModel().apply { sortLetters = "#" }, SortModel().apply { sortLetters = "#" }))
        val list = picker.findViewById<ListView>(R.id.lv_country)
        // Each row is built through the adapter and its title compared, so the search works
        // whether or not the ListView has laid out that row.
        val row = (0 until list.adapter.count).first { list.adapter.getView(it, null, list)
            .findViewById<TextView>(R.id.title).text.toString() == "中国香港" }
        list.performItemClick(null, row, row.toLong())
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // receiveResult hands the picker's result code and intent back to the login screen under
        // the original request, as a real return from the picker would.
        shadowOf(login).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Hong Kong's dialling code is shown as + 852, with a space after the plus.
        assertEquals("+ 852", login.findViewById<TextView>(R.id.btn_nation).text.toString())
        val phone = login.findViewById<EditText>(R.id.et_phone)
        phone.setText("1234567890123456789")
        // The phone field keeps at most 15 characters, so 19 typed digits leave 15.
        assertEquals(15, phone.text.length)
    }

    @Test
    fun checksBeforeEachRequest() {
        val activity = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        val button = activity.findViewById<TextView>(R.id.btn_login)
        val phone = activity.findViewById<EditText>(R.id.et_phone)
        val code = activity.findViewById<EditText>(R.id.register_code_edit)
        val agreement = activity.findViewById<CheckBox>(R.id.checkBox_automatic_login)

        phone.setText("13900000032")
        tap(button)
        // Without the agreement ticked, both phone login and the WeChat button stop at the same
        // toast.
        assertEquals("请仔细阅读并勾选用户协议、隐私条款和认证服务条款", lastToast())
        activity.findViewById<View>(R.id.imgWeiXinLogin).performClick()
        assertEquals("请仔细阅读并勾选用户协议、隐私条款和认证服务条款", lastToast())
        agreement.isChecked = true
        activity.findViewById<View>(R.id.imgWeiXinLogin).performClick()
        // Once the agreement is ticked, WeChat gets further and fails only because no WeChat app
        // is installed.
        assertEquals("未安装微信,无法快速登录!", lastToast())

        phone.setText("")
        tap(button)
        // In the first step an empty phone shows the inline error, and the button stays at 下一步
        // with no request sent.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_phone_error).visibility)
        assertEquals("下一步", button.text.toString())

        phone.setText("13900000032")
        tap(button)
        idleUntil { button.text.toString() == "登录" }
        // In the code step the checks become toasts, in this order: empty phone, a letter in the
        // number, empty code, then a code the server rejects. The rejected code leaves no user.
        phone.setText("")
        tap(button)
        assertEquals("用户名不能为空", lastToast())
        phone.setText("1390000003a")
        tap(button)
        assertEquals("请输入正确的手机号", lastToast())
        phone.setText("13900000032")
        tap(button)
        assertEquals("验证码不能为空", lastToast())
        code.setText("000000")
        tap(button)
        idleUntil { lastToast() == "验证码错误" }
        assertNull(UserLoginInfo.getCurrent())
    }
}
