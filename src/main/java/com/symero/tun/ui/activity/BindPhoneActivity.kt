/*
 * Lets a signed-in user bind a new phone number by sending an SMS code, choosing a country code
 * and submitting the number with that code. Clicks go through onClick. cityCode is shared between
 * the country-picker result and the SMS request. After the change succeeds, the user profile is
 * fetched again, given the stored token and persisted, and then the home screen opens. One loading
 * overlay is shown when the change request begins and is hidden on its failure or when the profile
 * request ends.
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
import android.widget.LinearLayout
import android.widget.TextView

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
 * 绑定手机号
 */
class BindPhoneActivity : BaseNavbarActivity() , View.OnClickListener {

    /**
     * Dial prefix without the plus sign. onActivityResult replaces it, and only the SMS-code
     * request sends it.
     */
    private var cityCode = "86"
    /**
     * A single instance, so that hideLoading in either callback closes the overlay opened in
     * begin.
     */
    private val mLoadingUtils = LoadingUtils()

    companion object{
        // Starts the screen with no extras, so nothing has to be passed in.
        fun toBindPhoneActivity(context: Context) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun getChlidLayoutId(): Int {
        return R.layout.activity_bind_phone
    }


    override fun initChildView(savedInstanceState: Bundle?) {
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.background_white)
        StatusBarUtils.setStatusBarColor(this, R.color.background_white)
        StatusBarUtils.setStatusTextColor(true, this)
        findViewById<TextView>(R.id.tvForgetCode).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_action).setOnClickListener(this)
        findViewById<TextView>(R.id.btnNation).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the submit button is guarded against fast repeated taps. Repeated taps on the code
        // button each send a request.
        when(v?.id){
            R.id.tvForgetCode -> {
                sendcodeAction()
            }
            R.id.btnLogin ->{
                if(!ButtonUtils.isFastDoubleClick()){
                    login()
                }
            }
            R.id.tv_privacy_policy -> {
                // The page title and URL reach ReWebViewActivity through shared preferences, not
                // intent extras, so both keys are written before the activity starts.
                SPUtils.getInstance().put("panda_title", "隐私条款")
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=1447")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
            R.id.btnNation -> {
                toNationListActivity()
            }
            R.id.tv_protocol_action -> {
                SPUtils.getInstance().put("panda_title", "用户协议")
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=105")
                startActivity(Intent(this, ReWebViewActivity::class.java))
            }
        }
    }


    private fun toNationListActivity(){
        // The chosen code comes back in onActivityResult under this same request code.
        startActivityForResult(Intent(this, CityListSelectActivity::class.java), CityListSelectActivity.CITY_SELECT_RESULT_FRAG)
    }



    /**
     * Checks only that the number is not empty. The 60-second countdown (60000 ms in 1000 ms
     * ticks, so 60 ticks) starts only after the server reports success.
     */
    private fun sendcodeAction(){
        val phoneEditText = findViewById<EditText>(R.id.etPhone).text.toString()
        if(TextUtils.isEmpty(phoneEditText)){
            ToastUtil.shortToast("手机号不能为空！")
            return
        }
        NetWokeAgent.postSmsCode(phoneEditText, cityCode, object : SimpleJsonResponseHandler() {
            override fun success() {
                CountDownTimerUtils(findViewById<TextView>(R.id.tvForgetCode), 1000 * 60, 1000).start()
            }
        })
    }

    /**
     * Checks run in order (empty number, non-digit number, empty code, unchecked agreement), and
     * the first failure shows a toast and stops. For example, "138 0000" fails isDigitsOnly
     * because of the space.
     */
    private fun login() {
        val phoneEditText = findViewById<EditText>(R.id.etPhone).text.toString()
        val code = findViewById<EditText>(R.id.etForgetCode).text.toString()
        if(TextUtils.isEmpty(phoneEditText)){
            ToastUtil.shortToast("用户名不能为空")
            return
        }else if(!TextUtils.isDigitsOnly(phoneEditText)){
            ToastUtil.shortToast("请输入正确的手机号")
            return
        }

        if(TextUtils.isEmpty(code)){
            ToastUtil.shortToast("验证码不能为空")
            return
        }

        if (!findViewById<CheckBox>(R.id.checkBox_automatic_login).isChecked) {
            ToastUtil.shortToast("请勾选:已阅读并同意相关服务条款和隐私政策")
            return
        }

        NetWokeAgent.postChangePhone(phoneEditText, code, object : SimpleJsonResponseHandler() {
            override fun begin() {
                super.begin()
                mLoadingUtils.showLoading(findViewById<LinearLayout>(R.id.ll_content), R.color.transparency_80)
            }

            override fun success() {
                // The fetched profile takes the token of the currently stored user before it is
                // persisted. The !! throws if no current user is stored.
                NetWokeAgent.postUserInfo(object : JsonResponseHandler<UserLoginInfo>(){
                    override fun success(response: UserLoginInfo) {
                        response.token = UserLoginInfo.getCurrent()!!.token
                        response.persisted()
                    }

                    // Hiding the overlay and opening home are done in end, the completion
                    // callback, not in success.
                    override fun end() {
                        super.end()
                        mLoadingUtils.hideLoading()
                        HomeActivity.toHomeActivity(this@BindPhoneActivity)
                    }
                })
            }

            // Failure of the change request hides the overlay here. The profile-request path hides
            // it in its own end.
            override fun failed(r: FailedResult?) {
                super.failed(r)
                mLoadingUtils.hideLoading()
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a matching request with RESULT_OK is handled. Null data or a missing country_code
        // keeps the previous cityCode. The !! throws if the intent carries no extras.
        if (requestCode == CityListSelectActivity.CITY_SELECT_RESULT_FRAG && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val bundle = data.extras!!
            val code = bundle.getString("country_code") ?: return
            cityCode = code
            findViewById<TextView>(R.id.btnNation).text = "+ ${cityCode}"
            // Code "86" limits the number to 11 characters and any other code allows 15. The
            // assignment replaces every filter on the field.
            if(TextUtils.equals(cityCode, "86")){
                findViewById<EditText>(R.id.etPhone).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }else{
                findViewById<EditText>(R.id.etPhone).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
            }
        }
    }

    /**
     * The navigation bar shows no title on this screen.
     */
    override fun nabBarTitle(): String {
        return ""
    }
}
