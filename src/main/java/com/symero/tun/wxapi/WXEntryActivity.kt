/*
 * Receives the WeChat open SDK's callbacks after an auth request and routes the result. The IWXAPI
 * is created in onCreate, and each incoming intent (in onCreate, onNewIntent or onActivityResult)
 * is passed to its handleIntent, which can call back onResp. For a successful SendAuth response,
 * the request's state picks the path. "wechat_login" posts the code as an event, then runs a
 * two-step server login (WeChat login, then user info) behind a loading dialog before opening the
 * home screen. "wechat_bind" only posts the code on the event bus. Any other response type or
 * error code closes the activity, and lastTime drops repeated auth responses that arrive within
 * two seconds.
 */
package com.symero.tun.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.king.app.dialog.AppDialog
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.ErrNoFailedResult
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.event.WechatBindEvent
import com.symero.tun.event.WechatLoginEvent
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.model.WechatErrorData
import com.symero.tun.ui.LoginManger
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.activity.LoginWechatActivity
import com.symero.tun.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity, IWXAPIEventHandler, Parcelable {
    private var cancelSign: Any? = null
    private var iwxapi: IWXAPI? = null
    /**
     * Time in milliseconds of the last accepted SendAuth response; it is 0 until the first one. It
     * is the only field written to and read back from a Parcel.
     */
    var lastTime = 0L

    constructor() : super()

    /**
     * Reads lastTime back in the same order writeToParcel wrote it.
     */
    constructor(parcel: Parcel) : this() {
        lastTime = parcel.readLong()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        cancelSign = Any()
        // iwxapi must be set here before any handleIntent call, because onActivityResult and
        // onNewIntent dereference it with !! and so depend on onCreate having run first.
        iwxapi = App.mInstance.getWXAPI(this)
        try {
            // When handleIntent returns false, the SDK did not take the intent and the screen
            // closes itself. An exception is only printed, and the activity stays open.
            if (!iwxapi!!.handleIntent(getIntent(), this)) {
                LogUtils.d(">>>>>>>>>WXEntryActivity 参数不合法，未被SDK处理，退出")
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        iwxapi!!.handleIntent(data, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it, then closes right after handing
        // it to the SDK.
        setIntent(intent)
        iwxapi!!.handleIntent(intent, this)
        finish()
    }

    override fun onReq(baseReq: BaseReq?) {}

    override fun onResp(baseResp: BaseResp) {
        LogUtils.d("baseReq:${JSON.toJSONString(baseResp)}")
        // Any errCode other than ERR_OK closes the activity without showing the user anything.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            when (baseResp.type) {
                // SendAuth response
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    val now = System.currentTimeMillis()
                    // Example: a response 1500 ms after the previous one is dropped, while one
                    // 2000 ms or more later passes. A difference of 0 also passes, because the
                    // range starts at 1. The first response passes because lastTime is 0.
                    if (now - lastTime in 1..1999) {
                        return
                    }
                    lastTime = now
                    // This cast relies on the type check on COMMAND_SENDAUTH above.
                    val resp = baseResp as SendAuth.Resp
                    val code = resp.code
                    when {
                        // state echoes the value set on the request by WxOpenPlatformMode. Any
                        // other state matches neither branch and leaves the activity open.
                        TextUtils.equals(resp.state, "wechat_login") -> {
                            // The event goes out before the server call, so listeners get the code
                            // whatever the login outcome.
                            EventBus.getDefault().post(WechatLoginEvent(resp.code))
                            val loadingView = LayoutInflater.from(this).inflate(R.layout.widget_loading, null)
                            // begin shows the loading dialog. It is dismissed in the inner end,
                            // errNoFailed or failed, so after a first-step success it stays up
                            // until the user info call ends.
                            NetWokeAgent.postWechatLogin(resp.code, object : JsonResponseHandler<UserLoginInfo>() {
                                override fun success(response: UserLoginInfo) {
                                    // Stores the login result first, so that getCurrent() can
                                    // supply its token in the next step.
                                    response.persisted()
                                    NetWokeAgent.postUserInfo(object : JsonResponseHandler<UserLoginInfo>() {
                                        override fun success(response: UserLoginInfo) {
                                            // Copies the stored token onto the user info before
                                            // persisting it, so the saved record keeps the token.
                                            // The !! assumes the earlier persisted() made
                                            // getCurrent() non-null.
                                            response.token = UserLoginInfo.getCurrent()!!.token
                                            response.persisted()
                                            UserLoginInfo.setAutomaticLogin(true)
                                            HomeActivity.toHomeActivity(this@WXEntryActivity)
                                            ToastUtil.shortToast("登录成功")
                                            finish()
                                            LoginManger.quitLoginPage()
                                        }

                                        override fun end() {
                                            super.end()
                                            AppDialog.dismissDialog()
                                        }
                                    })
                                }

                                override fun begin() {
                                    super.begin()
                                    AppDialog.showDialog(this@WXEntryActivity, loadingView, 0.73f, false)
                                }

                                override fun errNoFailed(r: ErrNoFailedResult?) {
                                    // Error 20000 carries a snsId in its data and sends the user
                                    // to the WeChat login screen. The dialog is dismissed below
                                    // in every case.
                                    if (r?.errNo == 20000) {
                                        val data = JSONObject.parseObject(r?.data, WechatErrorData::class.java)
                                        LoginWechatActivity.toLoginWechatActivity(this@WXEntryActivity, data.snsId)
                                        finish()
                                    }
                                    AppDialog.dismissDialog()
                                }

                                override fun failed(r: FailedResult?) {
                                    super.failed(r)
                                    AppDialog.dismissDialog()
                                }
                            })
                        }
                        // No server call is made here: the code goes out on the event bus and the
                        // screen closes.
                        TextUtils.equals(resp.state, "wechat_bind") -> {
                            EventBus.getDefault().post(WechatBindEvent(resp.code))
                            finish()
                        }
                    }
                }
                else -> {
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Writes only lastTime and ignores flags, matching the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(lastTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WXEntryActivity> {
        override fun createFromParcel(parcel: Parcel): WXEntryActivity {
            return WXEntryActivity(parcel)
        }

        override fun newArray(size: Int): Array<WXEntryActivity?> {
            return arrayOfNulls(size)
        }
    }
}
