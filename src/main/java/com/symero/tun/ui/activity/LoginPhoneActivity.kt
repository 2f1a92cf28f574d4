/*
 * Runs the phone-number login screen, where the user enters a number, requests an SMS code and
 * submits it, or starts a WeChat login instead; both routes need the agreement checkbox ticked.
 * The login button's label holds the step: while it reads "下一步" a click sends the SMS code, and
 * the SMS success callback relabels it "登录" so the next click calls codeLogin. cityCode starts at
 * "86", is replaced by the country picker's result and goes with both the SMS and the login
 * request. The isHome and logout intent extras pick the back icon and decide whether going back
 * exits the app.
 */
package com.symero.tun.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.AppManager
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.common.utils.ButtonUtils
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.utils.CountDownTimerUtils
import com.symero.tun.utils.ToastUtil
import com.symero.tun.wxapi.WxOpenPlatformMode
import com.symero.tun.xputils.rx.normalContextAutoDispose
import kotlinx.android.synthetic.main.activity_login_phone.*

class LoginPhoneActivity : BaseNavbarActivity(), View.OnClickListener {
    private val TAG = LoginPhoneActivity::class.qualifiedName
    // Dialing code without the plus sign; the button shows it as "+ 86", and it also picks the
    // phone length limit in onActivityResult.
    private var cityCode = "86"
    // One overlay shared by the SMS and login requests; onStop also hides it.
    private val mLoadingUtils = LoadingUtils()

    companion object {
        private const val IS_HOME = "isHome"

        // isHome true gives the navbar a close icon, false gives a back arrow.
        fun toPhoneLoginActivity(context: Context, isHome: Boolean) {
            val intent = Intent(context, LoginPhoneActivity::class.java)
            intent.putExtra(IS_HOME, isHome)
            context.startActivity(intent)
        }

        /**
         * 退出后登陆界面
         */
        fun exitLoginActivtiy(context: Context) {
            // Forces isHome and sets logout, so back exits the app and onStart calls
            // finishAllActivityExceptActivity; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
            // start it.
            val intent = Intent(context, LoginPhoneActivity::class.java)
            intent.putExtra(IS_HOME, true)
            intent.putExtra("logout", true)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        navbar.setBackgroundResource(R.color.background_white)
        //默认设置x
        if (intent.getBooleanExtra(IS_HOME, true)) {
            navbar.setBackImageResource(R.mipmap.icon_title_del)
        } else {
            navbar.setBackImageResource(R.mipmap.normal_back)
        }
        // With logout set, the navbar back button calls AppExit instead of the normal back
        // handling, matching onKeyDown.
        navbar.setBackClickListener {
            if (intent.getBooleanExtra("logout", false)) {
                AppManager.getAppManager().AppExit(this)
            } else {
                onBackClick(it)
            }
        }
        navbar.setEndTitle(resources.getString(R.string.title_mail_login))
        navbar.setEndClickListener {
            // Passes the same isHome value on, read with the same default of true.
            LoginEmailActivity.toLoginMailActivity(this, intent.getBooleanExtra(IS_HOME, true))
        }
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        // Shows the clear icon only while the field holds text; tapping it empties the field,
        // which hides the icon again.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    iv_name_del.visibility = View.VISIBLE
                } else {
                    iv_name_del.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        imgWeiXinLogin.setOnClickListener {
            // Gated on the same checkbox as btn_login, with the same toast when it is not ticked.
            if (checkBox_automatic_login.isChecked) {
                WxOpenPlatformMode.getInstance(App.mInstance.getWXAPI(this))
                    .wxLogin();
            } else {
                ToastUtils.showLong("请仔细阅读并勾选用户协议、隐私条款和认证服务条款");
            }
        }
        tv_register_code.setOnClickListener(this)
        iv_name_del.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_protocol_action.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        btn_nation.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_name_del -> {
                //数据清除
                et_phone.setText("")
            }
            R.id.btn_login -> {
                if (checkBox_automatic_login.isChecked) {
                    // Clicks that ButtonUtils reports as a fast double click are dropped, so one
                    // tap does not start two requests.
                    if (!ButtonUtils.isFastDoubleClick()) {
                        //登录
                        if (TextUtils.equals("下一步", btn_login.text.toString())) {
                            sendcodeAction()
                        } else {
                            codeLogin()
                        }
                    }
                } else {
                    ToastUtils.showLong("请仔细阅读并勾选用户协议、隐私条款和认证服务条款");
                }
            }
            R.id.tv_register_code -> {
                //验证码获取
                sendcodeAction()
            }
            R.id.tv_protocol_action -> {
                //用户协议
                SPUtils.getInstance().put("panda_title", "用户协议")
                SPUtils.getInstance()
                    .put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=105")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
            R.id.tv_privacy_policy -> {
                //隐私条款
                SPUtils.getInstance().put("panda_title", "隐私条款")
                SPUtils.getInstance()
                    .put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=1447")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
            R.id.btn_nation -> {
                toNationListActivity()
            }
        }
    }

    /**
     * 进入选择国家
     */
    private fun toNationListActivity() {
        // The picked code comes back in onActivityResult under this same request code.
        startActivityForResult(
            Intent(this, CityListSelectActivity::class.java),
            CityListSelectActivity.CITY_SELECT_RESULT_FRAG
        )
    }

    /**
     * 发送短信验证码
     */
    private fun sendcodeAction() {
        // An empty number only shows the inline error and sends nothing; this path does not run
        // the digits check that codeLogin runs.
        val phone = et_phone.getText().toString()
        if (TextUtils.isEmpty(phone)) {
            tv_phone_error.visibility = View.VISIBLE
            return
        }
        NetWokeAgent.postSmsCode(phone, cityCode, object : SimpleJsonResponseHandler() {
            override fun success() {
                // Moves the flow to step two, so the next btn_login click calls codeLogin.
                btn_login.setText("登录")
                tv_phone_error.visibility = View.GONE
                cc_register_code.visibility = View.VISIBLE
                //倒计时
                val timer = CountDownTimerUtils(tv_register_code, 60000, 1000);
                timer.start()
            }

            override fun begin() {
                super.begin()
                // begin and end bracket the request, covering cc_content with the overlay until a
                // response or failure arrives.
                mLoadingUtils.showLoading(cc_content, R.color.transparency_80)
            }

            override fun end() {
                super.end()
                mLoadingUtils.hideLoading()
            }
        })
    }

    /**
     * 验证码登录
     */
    private fun codeLogin() {
        val phoneEditText = et_phone
        val phone = phoneEditText.text.toString()
        val codeEditText = register_code_edit
        val code = codeEditText.text.toString()

        // Checks run in order: empty phone, non-digit characters (for example "138 0000" fails),
        // empty code, unticked checkbox; the first failure shows a toast and sends nothing.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortToast("用户名不能为空")
            return
        } else if (!TextUtils.isDigitsOnly(phone)) {
            ToastUtil.shortToast("请输入正确的手机号")
            return
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.shortToast("验证码不能为空")
            return
        } else if (!checkBox_automatic_login.isChecked) {
            ToastUtil.shortToast("请勾选:已阅读并同意相关服务条款和隐私政策")
            return
        } else {
            RetrofitHelper.v4Service.loginByPhone(phone, code, cityCode)
                .normalContextAutoDispose(this)
                .doOnSubscribe {
                    // The overlay is shown on subscribe and hidden in both the result and error
                    // callbacks, so it never outlives the request.
                    mLoadingUtils.showLoading(cc_content, R.color.transparency_80)
                }
                .subscribe({
                    mLoadingUtils.hideLoading()
                    if (it.isOk) {
                        // Stores the login and opens the home screen before this screen finishes.
                        loginSuccess(it.data as UserLoginInfo)
                        finish()
                    } else {
                        // The request reached the server but was rejected; its message is shown as
                        // given.
                        ToastUtil.shortToast(it.msg)
                    }
                }, {
                    Log.e(TAG, "login by phone failed", it)
                    mLoadingUtils.hideLoading()
                    ToastUtil.shortToast("无法连接到服务器，请稍候重试")
                })
        }

    }

    private fun loginSuccess(response: UserLoginInfo) {
        // Persists the user info before opening home, then registers the JPush alias from spid
        // with sequence number 100000.
        response.persisted()
        HomeActivity.toHomeActivity(this)
        JPushInterface.setAlias(this, 100000, response.spid)
        ToastUtil.shortToast("登录成功！！！")
    }

    override fun onStop() {
        super.onStop()
        // Hides any overlay still showing when the screen stops, for example when the home screen
        // or a web page covers it.
        mLoadingUtils.hideLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored; a null intent or a missing country_code also leaves
        // cityCode unchanged.
        if (requestCode == CityListSelectActivity.CITY_SELECT_RESULT_FRAG && resultCode == Activity.RESULT_OK) {
            //判断返回结果
            if (data == null) {
                return
            }
            val countryCode = data.getExtras()!!.getString("country_code")
            if (countryCode == null) {
                return
            }
            cityCode = countryCode
            btn_nation.text = "+ $cityCode"
            // "86" limits the field to 11 characters and any other code to 15; setting filters
            // replaces any earlier length limit.
            if (TextUtils.equals(cityCode, "86")) {
                et_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            } else {
                et_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
            }
        }
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun nabBarTitle(): String {
        // Empty, so the navbar shows only the back icon and the email-login link.
        return ""
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, so with logout set the other
        // activities are cleared again on each return.
        if (intent.getBooleanExtra("logout", false)) {
            AppManager.getAppManager().finishAllActivityExceptActivity(this.javaClass)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-down event of the back key is consumed and exits the app, and only when
            // logout was set; everything else goes to the default handling.
            if (event!!.action == KeyEvent.ACTION_DOWN && intent.getBooleanExtra("logout", false)) {
                AppManager.getAppManager().AppExit(this)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
