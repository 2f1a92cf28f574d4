package com.symero.tun.acct

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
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

    /** A tap on a button behind ButtonUtils.isFastDoubleClick (500 ms since the last accepted one). */
    fun tap(view: View?) {
        Thread.sleep(550)
        view!!.performClick()
    }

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
}
