/*
 * Binds a phone number to a social sign-in by SMS code. The screen collects a phone number and a
 * country code and requests a code. It then posts the number, the code and the sns id passed in by
 * toLoginWechatActivity to the code-login endpoint. The country code starts as 86 and is replaced
 * by the result from CityListSelectActivity, which also sets the phone field's length limit. On a
 * successful login the returned user info is persisted, a push alias is set, and the screen hands
 * off to HomeActivity and finishes. The agreement and privacy links give the web screen its title
 * and URL through SPUtils entries written just before it starts.
 */
package com.symero.tun.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.SPUtils
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.ButtonUtils
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.utils.CountDownTimerUtils
import com.symero.tun.utils.ToastUtil

/**
 * Description:微信绑定用户
 */
class LoginWechatActivity : BaseNavbarActivity(), View.OnClickListener {
    /**
     * Country calling code sent with the SMS code request; postCodeLogin is not given it. It
     * starts as 86 and changes only on a successful CityListSelectActivity result that carries a
     * country_code.
     */
    private var cityCode: String = "86"
    override fun initChildView(savedInstanceState: Bundle?) {
        val navBarView = findViewById<NavBarView>(R.id.navbar)
        navBarView.setBackgroundResource(R.color.background_white)
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        findViewById<TextView>(R.id.tvForgetCode).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<TextView>(R.id.btnNation).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            // isFastDoubleClick drops a quick second tap, so one burst of taps does not post the
            // login request twice.
            R.id.btnLogin->{ if (!ButtonUtils.isFastDoubleClick()) {
                login()
            }
            }
            R.id.tvForgetCode->{
                sendcodeAction()
            }
            R.id.btnNation->{
                toNationListActivity()
            }
            R.id.tv_protocol_action ->{
                // Title and URL reach the web screen through SPUtils rather than Intent extras, so
                // both puts must run before startActivity.
                SPUtils.getInstance().put("panda_title", "用户协议")
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=105")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
            R.id.tv_privacy_policy->{
                SPUtils.getInstance().put("panda_title", "隐私条款")
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=1447")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
        }
    }
    private val mLoadingUtils: LoadingUtils = LoadingUtils()
    override fun nabBarTitle(): String {
        return ""
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_bind_phone
    }


    private fun toNationListActivity() {
        val intent = Intent(this, CityListSelectActivity::class.java)
        // onActivityResult matches this request code before it applies the chosen country code.
        startActivityForResult(intent, CityListSelectActivity.CITY_SELECT_RESULT_FRAG)
    }

    private fun sendcodeAction() {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        // Only emptiness is checked before requesting a code; the digits-only check is made at
        // login, not here.
        if (!TextUtils.isEmpty(phone)) {
            NetWokeAgent.postSmsCode(phone, cityCode, object : SimpleJsonResponseHandler() {
                override fun success() {
                    // The countdown starts only after the server accepts the request. It runs for
                    // 60000 ms with 1000 ms ticks on the same tvForgetCode view that triggers the
                    // send.
                    CountDownTimerUtils(findViewById(R.id.tvForgetCode), 60000, 1000).start()
                }
            })
        } else {
            ToastUtil.shortToast("手机号不能为空！")
        }

    }

    private fun login() {
        val forgetUserName = findViewById<EditText>(R.id.etPhone).text.toString()
        val forgetCode = findViewById<EditText>(R.id.etForgetCode).text.toString()
        // Checks run in order and stop at the first failure with a toast: empty number, number
        // with non-digits (for example "138-0000" fails), empty code, then the unticked agreement
        // box. TextUtils.isDigitsOnly returns true for an empty string, so the empty check has to
        // come before it.
        if (TextUtils.isEmpty(forgetUserName)) {
            ToastUtil.shortToast("用户名不能为空")
            return
        }
        if (!TextUtils.isDigitsOnly(forgetUserName)) {
            ToastUtil.shortToast("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(forgetCode)) {
            ToastUtil.shortToast("验证码不能为空")
            return
        }
        if (!findViewById<CheckBox>(R.id.checkBox_automatic_login).isChecked) {
            ToastUtil.shortToast("请勾选:已阅读并同意相关服务条款和隐私政策")
            return
        }
        NetWokeAgent.postCodeLogin(
            forgetUserName,
            forgetCode,
            intent.getIntExtra(SNS_ID, 0),
            object : JsonResponseHandler<UserLoginInfo>() {
                override fun begin() {
                    super.begin()
                    LoadingUtils.showLoading(this@LoginWechatActivity)
                }

                override fun success(response: UserLoginInfo) {
                    response.persisted()
                    HomeActivity.toHomeActivity(this@LoginWechatActivity)
                    // The sequence passed to JPushInterface.setAlias is fixed at 100000; the alias
                    // itself is the logged-in user's spid.
                    val sequence = 100000
                    JPushInterface.setAlias(this@LoginWechatActivity, sequence, response.spid)
                    ToastUtil.shortToast("登录成功！！！")
                    LoadingUtils.dismiss()
                    finish()
                }

                // The loading dialog is dismissed here, and on success before the activity
                // finishes.
                override fun failed(r: FailedResult?) {
                    super.failed(r)
                    LoadingUtils.dismiss()
                }
            }
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CityListSelectActivity.CITY_SELECT_RESULT_FRAG && resultCode == Activity.RESULT_OK) {
            if (data == null) return
            val bundle = data.extras!!
            // If the result has no country_code, the elvis return runs before assignment, so
            // cityCode and the button label keep their previous values.
            cityCode = bundle.getString("country_code") ?: return
            findViewById<TextView>(R.id.btnNation).let { btn ->
                btn.text = "+ $cityCode"
            }

            // Code 86 caps the phone field at 11 characters and every other code caps it at 15.
            // For example, choosing 44 allows 15 characters. Assigning the array replaces any
            // filters already on the field.
            if (TextUtils.equals(cityCode, "86")) {
                findViewById<EditText>(R.id.etPhone).filters = arrayOf(InputFilter.LengthFilter(11))
            } else {
                findViewById<EditText>(R.id.etPhone).filters = arrayOf(InputFilter.LengthFilter(15))
            }
        }
    }

    companion object {
        /**
         * Extra key written by toLoginWechatActivity and read back in login.
         */
        private const val SNS_ID = "sns_id"

        fun toLoginWechatActivity(context: Context, snsId: Int) {
            context.startActivity(Intent(context, LoginWechatActivity::class.java).apply {
                putExtra(SNS_ID, snsId)
            })
        }
    }

}
