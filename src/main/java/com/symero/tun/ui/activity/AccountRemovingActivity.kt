/*
 * Runs the account-deletion screen: the user must tick an agreement checkbox before a full-screen
 * dialog opens that sends an SMS code and deletes the account once a six-digit code is typed. The
 * agreement sentence carries a coloured clickable span that opens a web page with the agreement.
 * The dialog sends a code on open and then drives a once-per-second countdown on the resend button
 * from the shared `canSendSmsTime` deadline. That deadline lives in the companion object, so the
 * 60-second cooldown outlasts the dialog and the activity within one process.
 */
package com.symero.tun.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.LoginManger
import com.symero.tun.xputils.rx.normalContextAutoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class AccountRemovingActivity: BaseNavbarActivity() {
    override fun getChlidLayoutId(): Int = chlidLayoutId

    override fun initChildView(savedInstanceState: Bundle?) {
        // The checkbox is read on each tap, so the dialog opens only while it is ticked at that
        // moment.
        findViewById<TextView>(R.id.button_account_removing).setOnClickListener {
            if (this.findViewById<CheckBox>(R.id.agree_removing_agreement).isChecked) {
                showAccountRemovingDialog()
            } else {
                ToastUtils.showShort("请勾选:" + resources.getString(R.string.you_has_read_account_removing_agreement))
            }
        }

        val spannableInfo: CharSequence = resources.getString(R.string.you_has_read_account_removing_agreement)
        val agreement = resources.getString(R.string.account_removing_agreement)
        // The agreement name must occur inside the longer sentence; if `indexOf` returns -1, the
        // span range is invalid and `setSpan` throws.
        val start: Int = spannableInfo.indexOf(agreement)
        val end: Int = start + agreement.length

        val s: Spannable = SpannableString(spannableInfo)
        val color = Color.parseColor("#4955FF")
        val clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The title and URL are written under these keys before `ReWebViewActivity`
                // starts, so they are in place when it opens.
                SPUtils.getInstance(). put("panda_title", resources.getString(R.string.account_removing_agreement_without_quotes))
                SPUtils.getInstance().put("panda_web_url", HttpURLConstant.HOST_URL + "v4/article/info?id=1564")
                val intent = Intent(this@AccountRemovingActivity, ReWebViewActivity::class.java)
                startActivity(intent)
            }
        }

        s.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE )
        s.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.account_removing_agreement_content).setText(s)
        // Without `LinkMovementMethod`, the `TextView` does not pass taps to the `ClickableSpan`.
        findViewById<TextView>(R.id.account_removing_agreement_content).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showAccountRemovingDialog() {
        // The user and the phone number are checked here, before the dialog opens, because the
        // dialog's code-sending methods dereference both with `!!`.
        UserLoginInfo.getCurrent() ?: run {
            ToastUtils.showShort("用户信息不存在")
            return
        }

        val phone: String? = UserLoginInfo.getCurrent()!!.phone
        if (phone.isNullOrEmpty()) {
            ToastUtils.showShort("用户手机号不存在")
        } else {
            AccountRemovingDialog().show()
        }
    }

    override fun nabBarTitle(): String {
        return resources.getString(R.string.account_removing_title)
    }

    /**
     * An inner class, so it can reach the activity's `TAG`, its resources and the shared
     * `canSendSmsTime`. It also ties network calls to the activity through
     * `normalContextAutoDispose`.
     */
    inner class AccountRemovingDialog : Dialog(this@AccountRemovingActivity) {
        /**
         * Holds only the countdown subscription from `updateSendButtonState`.
         */
        private var disposable: Disposable? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_account_removing, null))
            window?.setBackgroundDrawable(
                ColorDrawable(context.resources.getColor(R.color.transparent))
            )
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            findViewById<EditText>(R.id.sms_code).inputType = InputType.TYPE_CLASS_NUMBER
            // The input type and the six-character limit set here match the length check in
            // `afterTextChanged`.
            findViewById<EditText>(R.id.sms_code).filters = arrayOf(InputFilter.LengthFilter(6))
            findViewById<EditText>(R.id.sms_code).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // The request fires only when the text is exactly six characters long, so
                    // deleting or typing below six sends nothing.
                    if (!(editable.isNullOrEmpty() || editable.length != 6)) {
                        requestRemoveAccount()
                    }
                }
            })

            findViewById<ImageView>(R.id.btn_close).setOnClickListener {
                dismiss()
            }

            findViewById<TextView>(R.id.send_code).setOnClickListener {
                sendSmsCode()
            }

            // A code is requested as soon as the dialog is created. If the cooldown is still
            // running, `sendSmsCode` only shows the sent-to message.
            sendSmsCode()

            // Starts the countdown at once, so a cooldown left over from an earlier dialog shows
            // immediately.
            updateSendButtonState()
        }

        override fun onDetachedFromWindow() {
            // Stops the interval ticks once the dialog leaves the window; otherwise they would
            // keep updating views of a dismissed dialog.
            disposable?.dispose()
        }

        internal fun requestRemoveAccount() {
            RetrofitHelper.v4Service.removeAccount(findViewById<EditText>(R.id.sms_code).text.toString())
                .normalContextAutoDispose(this@AccountRemovingActivity)
                .subscribe({
                    if (it.isOk) {
                        ToastUtils.showShort("注销成功")
                        dismiss()
                        // The dialog is dismissed before logging out, so it does not stay attached
                        // to the activity that `exitLogin` receives.
                        LoginManger.exitLogin(this@AccountRemovingActivity)
                    } else {
                        Log.e(TAG, "remove account failed, message: ${it.msg}" )
                        it.msg?.let {
                            msg -> ToastUtils.showShort(msg)
                        }
                    }
                }, {
                    Log.e(TAG, "remove account failed", it)
                    ToastUtils.showShort("注销失败")
                })
        }

        private fun updateSendButtonState() {

            disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { (canSendSmsTime - System.currentTimeMillis()) / 1000 }
                .subscribe {
                    if (it > 0) {
                        findViewById<TextView>(R.id.send_code).isClickable = false
                        findViewById<TextView>(R.id.send_code).isEnabled = false
                        findViewById<TextView>(R.id.send_code).text = "${it}s后可重发"
                        findViewById<TextView>(R.id.send_code).setBackgroundResource(R.drawable.validate_code_press)
                    } else {
                        resetSendButtonState()
                        // The subscription ends itself when the countdown reaches zero instead of
                        // ticking forever.
                        disposable?.dispose()
                    }
                }
        }

        private fun resetSendButtonState() {
            findViewById<TextView>(R.id.send_code).isClickable = true
            findViewById<TextView>(R.id.send_code).isEnabled = true
            findViewById<TextView>(R.id.send_code).text = resources.getString(R.string.send_sms_code)
            findViewById<TextView>(R.id.send_code).setBackgroundResource(R.drawable.validate_code_normal)
        }

        private fun setSendSmsCodeToYourPhoneMessage() {
            val phone: String? = UserLoginInfo.getCurrent()!!.phone
            findViewById<TextView>(R.id.send_number_message).text = String.format(
                resources.getString(R.string.has_send_sms_code_to_your_phone),
                phone!!.replaceRange(3, 7, "****")
            )
        }

        private fun sendSmsCode() {
            val phone: String? = UserLoginInfo.getCurrent()!!.phone
            // A deadline that is still in the future means a code was sent less than 60 seconds
            // ago, so no new request is made.
            if (canSendSmsTime - System.currentTimeMillis() >= 0) {
                setSendSmsCodeToYourPhoneMessage()
                Log.w(TAG, "can not send sms code now")
                return
            }

            RetrofitHelper.v4Service
                .sendSmsCode(phone!!)
                .normalContextAutoDispose(this@AccountRemovingActivity)
                .subscribe({
                    if (it.isOk) {
                        // The 60-second cooldown starts only after the server accepts the request.
                        // A failed send leaves the button usable.
                        canSendSmsTime = System.currentTimeMillis() + 60000

                        setSendSmsCodeToYourPhoneMessage()

                        updateSendButtonState()
                    } else {
                        it.msg?.let { msg ->
                            ToastUtils.showShort(msg)
                        }
                    }
                }, {
                    // Transport errors are logged and told to the user.
                    Log.d(TAG, "send sms code failed", it)
                    ToastUtils.showShort("无法连接到服务器，请稍候重试")
                })
        }
    }

    companion object {
        /**
         * Starts at the time the class loads, so the first `sendSmsCode` call finds no pending
         * cooldown.
         */
        private var canSendSmsTime = System.currentTimeMillis()
    }

    private val chlidLayoutId: Int = R.layout.activity_account_removing
    /**
     * The qualified name of the inner dialog class is the log tag for both the activity and the
     * dialog.
     */
    private val TAG = AccountRemovingDialog::class.qualifiedName
}
