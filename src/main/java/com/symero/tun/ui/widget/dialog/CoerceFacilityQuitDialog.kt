/*
 * Shows a full-screen dialog that either asks the current user to bind a phone or lets them
 * request an SMS code and submit it through NetWokeAgent.postConnectOffline. onCreate picks the
 * panel from UserLoginInfo.getCurrent(). The send and confirm actions each act only in
 * SimpleJsonResponseHandler success callbacks. The caller learns the outcome through the
 * SuccessListener given to setSuccessListener.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.symero.tun.R
import com.symero.tun.common.netwoke.responsehandler.SimpleJsonResponseHandler
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.BindPhoneActivity
import com.symero.tun.utils.CountDownTimerUtils
import com.symero.tun.utils.ToastUtil

class CoerceFacilityQuitDialog(context: Context): Dialog(context) {

    private var mTvConfirm: TextView? = null
    private var mTvContent: TextView? = null
    private var tvUserName: TextView? = null
    private var tvRegisterCode: TextView? = null
    private var etRegisterCode: EditText? = null
    /**
     * Must be set through setSuccessListener before exit or confirm is tapped, since both buttons
     * read it without a check.
     */
    private lateinit var mClickListener: SuccessListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val localView = LayoutInflater.from(context).inflate(R.layout.dialog_coerce_facility_quit, null)
        setContentView(localView)
        window!!.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparency_80)))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mTvConfirm = findViewById(R.id.btn_confirm)
        mTvContent = findViewById(R.id.tv_dialog_content)
        tvUserName = findViewById(R.id.tv_username)
        etRegisterCode = findViewById(R.id.et_code)
        tvRegisterCode = findViewById(R.id.tv_gain_auth_code)

        // No phone bound and the user name is not a number: ask the user to bind a phone first
        val name = if (UserLoginInfo.getCurrent()!!.phone.trim().isEmpty()
            && !TextUtils.isDigitsOnly(UserLoginInfo.getCurrent()!!.username)) {
            findViewById<ConstraintLayout>(R.id.cl_bind_phone).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_coerce_facility).visibility = View.GONE
            findViewById<TextView>(R.id.btn_tobind).setOnClickListener {
                BindPhoneActivity.toBindPhoneActivity(context)
                dismiss()
            }
            // Returns before the masked name and the code, exit and confirm listeners are set, so
            // in this state only the bind button reacts.
            return
        } else if (UserLoginInfo.getCurrent()!!.phone.isNullOrEmpty()) {
            UserLoginInfo.getCurrent()!!.username
        } else {
            UserLoginInfo.getCurrent()!!.phone
        }

        val sb = StringBuffer(name)
        // Masks the characters at indices 4 to 6, so 13812345678 becomes 1381***5678.
        tvUserName!!.text = sb.replace(4, 7, "***")

        tvRegisterCode!!.setOnClickListener { sendCodeAction() }

        findViewById<View>(R.id.btn_exit).setOnClickListener {
            mClickListener.cancel()
            dismiss()
        }

        mTvConfirm!!.setOnClickListener { confirAction() }

    }

    private fun sendCodeAction() {
        // Picks the number the same way as onCreate, so the code goes to the number shown masked.
        val mobile = if (UserLoginInfo.getCurrent()!!.phone.isNullOrEmpty()) {
            UserLoginInfo.getCurrent()!!.username
        } else {
            UserLoginInfo.getCurrent()!!.phone
        }

        NetWokeAgent.postSmsCode(
                mobile,
                "86",
                object: SimpleJsonResponseHandler() {
                    override fun success() {
                        // Starts only after the request succeeds and runs on the gain-code view
                        // for 60000 ms in 1000 ms steps.
                        val countDownTimerUtils = CountDownTimerUtils(tvRegisterCode!!,
                                60000, 1000)
                        countDownTimerUtils.start()
                    }
                }
        )
    }

    private fun confirAction(){
        val code = etRegisterCode!!.text.toString()

        // An empty code shows a toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.shortToast("验证码不能为空")
            return
        }

        NetWokeAgent.postConnectOffline(code, object: SimpleJsonResponseHandler() {
            override fun success() {
                // Notifies the caller before dismissing; only success is overridden here, so on
                // any other outcome the dialog stays open.
                mClickListener.success()
                dismiss()
            }
        })

    }

    fun setSuccessListener(callback: SuccessListener): CoerceFacilityQuitDialog {
        mClickListener = callback
        return this
    }

    /**
     * super.onKeyDown is not called; back returns false and every other key returns true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false
        }
        return true
    }

    interface SuccessListener {
        fun success()
        fun cancel()
    }

}
