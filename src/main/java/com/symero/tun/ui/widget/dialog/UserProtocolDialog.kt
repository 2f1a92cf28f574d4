/*
 * Shows a full-screen, non-cancelable consent dialog for the user agreement and privacy policy,
 * and records acceptance in shared preferences. The companion show() compares a first-run flag and
 * stored acceptance times with the last-modified times passed in. From these it picks a ShowType
 * and either calls back at once or builds the dialog. onCreate builds the body text for that
 * ShowType and turns each agreement name found in it into a colored link that opens
 * ReWebViewActivity. The two buttons call the listener set through setSuccessListener and then
 * dismiss; show() uses consent to save acceptance and refuse to finish all activities.
 */
package com.symero.tun.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.symero.tun.R
import com.symero.tun.base.AppManager
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.ui.activity.ReWebViewActivity

class UserProtocolDialog : Dialog {
    /**
     * Null until setSuccessListener is called; with no listener the buttons only dismiss the
     * dialog.
     */
    private var mClickListener: SuccessListener? = null
    /**
     * Fixed at construction and read in initContent to choose the body text.
     */
    private val showType: ShowType

    /**
     * ALL shows the combined text with both links. USER and PRIVACY show the update text for one
     * agreement, with a link only where an agreement name appears in it.
     */
    enum class ShowType {
        ALL, USER, PRIVACY
    }

    interface SuccessListener {
        //不同意按钮点击触发点击方法
        fun refuse()

        //同意按钮点击触发点击方法
        fun consent()
    }

    constructor(context: Context, showType: ShowType) : super(context) {
        this.showType = showType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must run before setContentView or Android throws, so the title is removed
        // first.
        getWindow()?.requestFeature(Window.FEATURE_NO_TITLE) //除去系统默认标题
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_protocol, null))
        // The transparent background and MATCH_PARENT size let the inflated layout draw its own
        // frame over the whole screen.
        getWindow()?.setBackgroundDrawable(ColorDrawable(getContext().getResources().getColor(R.color.transparent)))
        getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // With the back key and outside taps disabled, the user leaves the dialog only through the
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.btn_exit).setOnClickListener(View.OnClickListener { view: View? ->
            mClickListener?.refuse()
            // refuse runs before dismiss; in show() it finishes all activities before calling
            // back.
            dismiss()
        })
        findViewById<View>(R.id.btn_ok).setOnClickListener(View.OnClickListener { view: View? ->
            mClickListener?.consent()
            // consent runs before dismiss, so show() has saved the preferences before its callback
            // fires.
            dismiss()
        })
        // Runs after setContentView because it looks up protocol_content in the inflated layout.
        initContent()
    }

    private fun initContent() {
        when (showType) {
            ShowType.ALL, ShowType.USER, ShowType.PRIVACY -> {
                val userProtocolUserAgreement: String =
                    getContext().getString(R.string.protocol_user_agreement)
                val userProtocolPrivacyAgreement: String =
                    getContext().getString(R.string.protocol_privacy_agreement)
                // The names are read separately so they can be inserted through String.format and
                // then searched for. For USER the placeholder receives the user agreement name, so
                // indexOf finds it; the privacy name is found only if the format text itself
                // contains it.
                val content = when (showType) {
                    ShowType.ALL -> getContext().getString(R.string.protocol_content)
                    ShowType.USER -> String.format(
                        getContext().getString(R.string.user_protocol_user_agreement_update_content),
                        userProtocolUserAgreement
                    )
                    ShowType.PRIVACY -> String.format(
                        getContext().getString(R.string.user_protocol_privacy_agreement_update_content),
                        userProtocolPrivacyAgreement
                    )
                }
                // indexOf gives -1 when a name is absent, and the matching End value is then used
                // only behind the != -1 checks. For example, a name of length 4 at index 10 spans
                // 10 to 14, end exclusive.
                val userAgreementStart = content.indexOf(userProtocolUserAgreement)
                val userAgreementEnd = userAgreementStart + userProtocolUserAgreement.length
                val privacyAgreementStart = content.indexOf(userProtocolPrivacyAgreement)
                val privacyAgreementEnd = privacyAgreementStart + userProtocolPrivacyAgreement.length
                val spannableString = SpannableString(content)
                val highlightColor = Color.parseColor("#4955FF")
                if (userAgreementStart != -1) {
                    // The ClickableSpan and the ForegroundColorSpan cover the same range, so the
                    // tappable text is exactly the colored text.
                    spannableString.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(view: View) {
                                // The page title and URL go into SPUtils under panda_title and
                                // panda_web_url; the Intent itself carries no extras.
                                SPUtils.getInstance().put("panda_title", "用户协议")
                                SPUtils.getInstance().put(
                                    "panda_web_url",
                                    HttpURLConstant.HOST_URL + "v4/article/info?id=105"
                                )
                                // Starts from the dialog's Context, which show() sets to the
                                // calling Activity.
                                getContext().startActivity(
                                    Intent(getContext(), ReWebViewActivity::class.java)
                                )
                            }
                        },
                        userAgreementStart,
                        userAgreementEnd,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(highlightColor),
                        userAgreementStart, userAgreementEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                // Mirrors the user agreement link, with its own title and article id.
                if (privacyAgreementStart != -1) {
                    spannableString.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(view: View) {
                                SPUtils.getInstance().put("panda_title", "隐私条款")
                                SPUtils.getInstance().put(
                                    "panda_web_url",
                                    HttpURLConstant.HOST_URL + "v4/article/info?id=1447"
                                )
                                getContext().startActivity(
                                    Intent(getContext(), ReWebViewActivity::class.java)
                                )
                            }
                        },
                        privacyAgreementStart,
                        privacyAgreementEnd,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(highlightColor),
                        privacyAgreementStart, privacyAgreementEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                findViewById<TextView>(R.id.protocol_content).setText(spannableString)
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                findViewById<TextView>(R.id.protocol_content).movementMethod =
                    LinkMovementMethod.getInstance()
                findViewById<TextView>(R.id.protocol_content).setOnClickListener(View.OnClickListener {
                })
            }
        }
    }


    //设置相关点击事件处理接口
    fun setSuccessListener(clickListener: SuccessListener): UserProtocolDialog {
        // Returns this so show() can chain setSuccessListener and show().
        mClickListener = clickListener
        return this
    }

    companion object {
        /**
         * The two time keys hold the millisecond time of the last acceptance. USER_PROTOCOL is the
         * first-run flag, cleared only when ALL is accepted.
         */
        const val USER_AGREEMENT_AGREE_TIME: String = "user_agreement_agree_time"
        const val PRIVACY_AGREEMENT_AGREE_TIME: String = "privacy_agreement_agreement_time"
        const val USER_PROTOCOL: String = "user_protocol"

        /**
         * 弹框展示隐私策略
         */
        fun show(
            activity: Activity, userAgreementLastModifiedTime: Long =
                SharedPreferencesUtil.getLong(
                    USER_AGREEMENT_AGREE_TIME,
                    0
                ),
            privacyAgreementLastModifiedTime: Long = SharedPreferencesUtil.getLong(
                PRIVACY_AGREEMENT_AGREE_TIME,
                0
            ),
            callback: ((Boolean) -> Unit)? = null
        ) {
            // A missing USER_PROTOCOL reads as true, so the full dialog appears until the first
            // ALL consent.
            val userProtocolAgreement =
                SharedPreferencesUtil.getBoolean(USER_PROTOCOL, true)
            // With the default arguments each stored time is compared with itself, so both flags
            // are false. Only a caller passing a newer time triggers an update; for example,
            // stored 1000 and passed 2000 make userUpdate true.
            val userUpdate =
                userAgreementLastModifiedTime > SharedPreferencesUtil.getLong(
                    USER_AGREEMENT_AGREE_TIME,
                    0
                )
            val privacyUpdate =
                privacyAgreementLastModifiedTime > SharedPreferencesUtil.getLong(
                    PRIVACY_AGREEMENT_AGREE_TIME,
                    0
                )
            // 完全没更新，直接回调
            if (!userProtocolAgreement && !userUpdate && !privacyUpdate) {
                // There is nothing to show, so the caller proceeds as if the user had accepted.
                callback?.invoke(true)
                return
            }

            // 如果用户协议确定了，隐私协议跟用户协议同时发生更新，则也只提醒一次
            // 如果用户协议确定了，隐私协议或用户协议单个发生一次更新，则也只提醒一次
            // 其它情况显示两个协议
            val showType =
                if (userProtocolAgreement || (userUpdate && privacyUpdate)) ShowType.ALL else if (userUpdate) ShowType.USER else ShowType.PRIVACY

            // First run or both updates give ALL, only a newer user time gives USER, and only a
            // newer privacy time gives PRIVACY.
            UserProtocolDialog(
                activity, showType
            )
                .setSuccessListener(object : UserProtocolDialog.SuccessListener {
                    override fun refuse() {
                        // Refusal closes every activity tracked by AppManager before the caller
                        // receives false.
                        AppManager.getAppManager().finishAllActivity()
                        callback?.invoke(false)
                    }

                    override fun consent() {
                        // Only ALL clears the first-run flag. Each agreement's time is stamped
                        // only if its text was shown, so later last-modified times are compared
                        // with the moment of acceptance.
                        if (showType == UserProtocolDialog.ShowType.ALL) {
                            SharedPreferencesUtil.saveValue(
                                USER_PROTOCOL,
                                false
                            )
                        }
                        if (showType == UserProtocolDialog.ShowType.ALL || showType == UserProtocolDialog.ShowType.USER) {
                            SharedPreferencesUtil.saveValue(
                                USER_AGREEMENT_AGREE_TIME,
                                System.currentTimeMillis()
                            )
                        }
                        if (showType == UserProtocolDialog.ShowType.ALL || showType == UserProtocolDialog.ShowType.PRIVACY) {
                            SharedPreferencesUtil.saveValue(
                                PRIVACY_AGREEMENT_AGREE_TIME,
                                System.currentTimeMillis()
                            )
                        }
                        // Reports true only after the preferences above are saved.
                        callback?.invoke(true)
                    }
                })
                .show()
        }
    }
}
