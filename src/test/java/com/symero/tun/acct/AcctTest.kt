package com.symero.tun.acct

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.symero.tun.R
import com.symero.tun.testing.StandInTest
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the account tests. */
abstract class AcctTest : StandInTest() {

    /** The text of the last toast once the posted toasts have run (blankj's shows it in its own view). */
    fun lastToast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val text = ShadowToast.getTextOfLatestToast()?.toString()
        if (!text.isNullOrEmpty()) return text
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * The intent WeChat sends back after a SendAuth request: the response's own bundle, delivered
     * through the SDK's MMessageActV2 to this app's wxapi.WXEntryActivity.
     */
    fun wechatDelivers(code: String): Intent {
        val resp = SendAuth.Resp()
        resp.errCode = BaseResp.ErrCode.ERR_OK
        resp.state = "wechat_login"
        resp.code = code
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?code=$code"
            this.bundle = bundle
        })
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Fills a phone-binding screen (BindPhoneActivity, LoginWechatActivity): the phone, the SMS
     * code the stand-in server sent to it and automatic login, then taps the button.
     */
    fun bindPhone(activity: Activity, phone: String) {
        activity.findViewById<EditText>(R.id.etPhone).setText(phone)
        activity.findViewById<TextView>(R.id.tvForgetCode).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.tvForgetCode).text.endsWith("s") }
        activity.findViewById<EditText>(R.id.etForgetCode).setText(smsCode(phone))
        activity.findViewById<CheckBox>(R.id.checkBox_automatic_login).isChecked = true
        tap(activity.findViewById(R.id.btnLogin))
    }
}
