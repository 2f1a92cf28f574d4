/*
 * Shows a password-change form with a phone number, SMS code and two password fields, plus a
 * country-code picker. As on the bind-phone screen, cityCode is shared between the picker result
 * and the SMS-code request, and the countdown starts only after the code is sent. nextAction
 * validates the form locally: each empty field and a password mismatch show a toast. The status
 * bar is colored twice, once in initToolBar and again in initChildView.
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
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.utils.CountDownTimerUtils
import com.symero.tun.utils.ToastUtil

/**
 * desc   : 修改密码
 */
class ChangePasswordActivity : BaseNavbarActivity(), View.OnClickListener {

    companion object{
        /**
         * Starts the screen with no extras.
         */
        fun toChangePasswordActivity(context: Context) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            context.startActivity(intent)
        }

    }

    /**
     * Dial prefix without the plus sign, updated by onActivityResult and sent with the SMS-code
     * request.
     */
    private var cityCode = "86"

    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_change_password)
    }

    /**
     * The navigation bar and status bar are set to the gray background here.
     */
    override fun initToolBar() {
        super.initToolBar()
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.background_gray)
        StatusBarUtils.setStatusBarColor(this, R.color.background_gray)
    }


    override fun getChlidLayoutId(): Int {
        return R.layout.activity_change_password
    }

    override fun initChildView(savedInstanceState: Bundle?) {
        initRecyclerView()
        findViewById<Button>(R.id.next_button_action).setOnClickListener(this)
        findViewById<TextView>(R.id.forget_code_action).setOnClickListener(this)
        findViewById<TextView>(R.id.btnNation).setOnClickListener(this)

        // systemUiVisibility is assigned, not OR-ed, so only the light-status-bar flag stays set.
        window.statusBarColor = ContextCompat.getColor(this, R.color.primary_text_default_material_dark)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.forget_code_action -> {
                sendcodeAction()
            }
            R.id.next_button_action -> {
                nextAction()
            }
            R.id.btnNation -> {
                toNationListActivity()
            }
        }
    }


    private fun toNationListActivity(){
        startActivityForResult(Intent(this, CityListSelectActivity::class.java), CityListSelectActivity.CITY_SELECT_RESULT_FRAG)
    }


    /**
     * Fields are checked in screen order (number, code, first password, second password), and the
     * first empty one shows a toast and returns.
     */
    private fun nextAction(){
        val userName = findViewById<EditText>(R.id.etForgetUserName).text
        if(userName.isEmpty()){
            ToastUtil.shortToast("手机号不能空！")
            return
        }

        val forgetCoed = findViewById<EditText>(R.id.forget_code_edit).text
        if(forgetCoed.isEmpty()){
            ToastUtil.shortToast("验证码不能为空！")
            return
        }

        val forgetPassword1 = findViewById<EditText>(R.id.etForgetPassword1).text
        if(forgetPassword1.isEmpty()){
            ToastUtil.shortToast("密码不能为空！")
            return
        }

        val forgetPassword2 = findViewById<EditText>(R.id.etForgetPassword2).text
        if(forgetPassword2.isEmpty()){
            ToastUtil.shortToast("确认密码不能为空！")
            return
        }

        // Compares the full text of both fields. For example, "abc1" and "abc2" produce the
        // mismatch toast.
        if(findViewById<EditText>(R.id.etForgetPassword1).text.toString() != findViewById<EditText>(R.id.etForgetPassword2).text.toString()){
            ToastUtil.shortToast("两次密码不相同！")
        }

    }


    /**
     * Only emptiness of the number is checked. The countdown on the code button runs 60 ticks of
     * 1000 ms after the server reports success.
     */
    private fun sendcodeAction(){
        val phoneEditText = findViewById<EditText>(R.id.etForgetUserName).text.toString()
        if(TextUtils.isEmpty(phoneEditText)){
            ToastUtil.shortToast("手机号不能为空！")
            return
        }
        NetWokeAgent.postSmsCode(phoneEditText, cityCode, object : SimpleJsonResponseHandler() {
            override fun success() {
                CountDownTimerUtils(findViewById<TextView>(R.id.forget_code_action), 1000 * 60, 1000).start()
            }
        })
    }


    /**
     * Handles only this screen's picker request with RESULT_OK. Null data or a missing
     * country_code leaves cityCode unchanged, and missing extras make the !! throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CityListSelectActivity.CITY_SELECT_RESULT_FRAG && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            val bundle = data.extras!!
            val code = bundle.getString("country_code") ?: return
            cityCode = code
            findViewById<TextView>(R.id.btnNation).text = "+ ${cityCode}"
            // "86" caps the number field at 11 characters and other codes at 15, replacing any
            // filters already set.
            if(TextUtils.equals(cityCode, "86")){
                findViewById<EditText>(R.id.etForgetUserName).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            }else{
                findViewById<EditText>(R.id.etForgetUserName).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
            }
        }
    }


}
