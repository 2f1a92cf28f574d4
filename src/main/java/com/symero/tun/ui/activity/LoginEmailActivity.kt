/*
 * Runs the email-and-password login screen, with a navbar action that switches to phone login.
 * Typing in the email field shows or hides a clear icon, and the eye icon toggles password
 * visibility. A login tap that passes the debounce check is validated locally, then sent through
 * NetWokeAgent. A loading overlay is shown from the request's begin callback to its end callback.
 * On success the returned user info is persisted, home is opened, a push alias is set and a toast
 * is shown.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.utils.ButtonUtils
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_login_emaill.*
import java.util.regex.Pattern

class LoginEmailActivity : BaseNavbarActivity(), View.OnClickListener {

    companion object {
        private const val IS_HOME = "isHome"

        /**
         * The isHome flag is stored only as an extra, and this screen reads it back just to
         * forward it to phone login.
         */
        fun toLoginMailActivity(context: Context, isHome: Boolean) {
            context.startActivity(Intent(context, LoginEmailActivity::class.java).apply {
                putExtra(IS_HOME, isHome)
            })
        }
    }

    /**
     * A single instance is shared by the begin and end callbacks, so the hide call removes the
     * overlay that the show call put up.
     */
    private val mLoadingUtils = LoadingUtils()

    override fun initChildView(savedInstanceState: Bundle?) {
        val navbar = findViewById<NavBarView>(R.id.navbar)
        navbar.setBackgroundResource(R.color.background_white)
        navbar.setBackImageResource(R.mipmap.normal_back)
        navbar.setEndTitle(resources.getString(R.string.title_phone_login))
        navbar.setEndClickListener {
            // When the extra is absent the flag defaults to true before being forwarded.
            LoginPhoneActivity.toPhoneLoginActivity(this, intent.getBooleanExtra(IS_HOME, true))
        }
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)

        et_mail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text shows the clear icon, and an empty field hides it, including
                // after the clear icon sets the text to empty.
                if (s.toString().isNotEmpty()) {
                    iv_mail_del.visibility = View.VISIBLE
                } else {
                    iv_mail_del.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_mail_del.setOnClickListener(this)
        iv_password_eyes.setOnClickListener(this)

        btn_login.setOnClickListener(this)
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_login_emaill
    }

    override fun nabBarTitle(): String = ""

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_mail_del -> {
                et_mail.setText("")
            }
            R.id.iv_password_eyes -> {
                // Only exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as shown. Any other
                // starting inputType takes the else branch on the first tap and becomes it.
                if (et_password.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    iv_password_eyes.setImageResource(R.mipmap.icon_eyes_on)
                } else {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    iv_password_eyes.setImageResource(R.mipmap.icon_eyes_off)
                }
            }
            R.id.btn_login -> {
                // When the helper reports a fast repeat tap, the tap is dropped and no validation
                // or request happens.
                if (!ButtonUtils.isFastDoubleClick()) {
                    codeLogin()
                }
            }
        }
    }

    fun isEmail(email: String?): Boolean {
        if (null == email || "" == email) return false
        val pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    private fun codeLogin() {
        val email = et_mail.text.toString()
        val password = et_password.text.toString()
        // The email is checked first and the method returns at the first failure, so both error
        // labels are hidden again only when both checks pass.
        if (!isEmail(email)) {
            tv_email_error.visibility = View.VISIBLE
            return
        }
        // Passwords need at least six characters, so "12345" shows the error and "123456" passes.
        if (password.length < 6) {
            tv_password_error.visibility = View.VISIBLE
            return
        }
        tv_email_error.visibility = View.GONE
        tv_password_error.visibility = View.GONE
        NetWokeAgent.postEmailLogin(email, password, object : JsonResponseHandler<UserLoginInfo>() {
            override fun success(response: UserLoginInfo) {
                loginSuccess(response)
            }

            override fun begin() {
                // The base begin and end are still called before the overlay is shown or hidden.
                super.begin()
                mLoadingUtils.showLoading(cl_content, R.color.transparency_80)
            }

            override fun end() {
                super.end()
                mLoadingUtils.hideLoading()
            }
        })
    }

    private fun loginSuccess(response: UserLoginInfo) {
        // The user info is persisted before home opens, then the push alias is set from its spid.
        response.persisted()
        HomeActivity.toHomeActivity(this)
        JPushInterface.setAlias(this, 100000, response.spid)
        ToastUtil.shortToast("登录成功！！！")
    }

    private fun toForgetPassword() {
        ForgetPWActivity.toLoginActivity(this)
    }
}
