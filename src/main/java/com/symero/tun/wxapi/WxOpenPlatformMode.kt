/*
 * Wraps one IWXAPI to send WeChat pay and auth requests. Each send is guarded by a check that
 * WeChat is installed, which shows a toast instead of sending. getInstance builds the object once
 * with double-checked locking. Login and bind send identical SendAuth requests that differ only in
 * state, which WXEntryActivity reads back to choose its branch.
 */
package com.symero.tun.wxapi

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.symero.tun.utils.ToastUtil

class WxOpenPlatformMode private constructor(private val iwxapi: IWXAPI) {

    companion object {
        private var ourInstance: WxOpenPlatformMode? = null

        /**
         * The api argument is used only on the first call, and later calls return the existing
         * instance whatever is passed.
         */
        fun getInstance(api: IWXAPI): WxOpenPlatformMode {
            if (ourInstance == null) {
                synchronized(WxOpenPlatformMode::class.java) {
                    if (ourInstance == null) {
                        ourInstance = WxOpenPlatformMode(api)
                    }
                }
            }
            return ourInstance!!
        }
    }

    fun wxPay(request: PayReq) {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtil.shortToast("未安装微信")
            return
        }
        iwxapi.sendReq(request)
    }


    fun wxLogin() {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtil.shortToast("未安装微信,无法快速登录!")
        } else {
            val req = SendAuth.Req()
            // The state strings must match exactly what WXEntryActivity compares against.
            req.scope = "snsapi_userinfo"
            req.state = "wechat_login"
            iwxapi.sendReq(req)
        }
    }

    fun wechatBind() {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtil.shortToast("未安装微信,无法快速登录!")
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_bind"
            iwxapi.sendReq(req)
        }
    }

    /**
     * ERROR level makes any call fail to compile. The body only checks whether WeChat is
     * installed.
     */
    @Deprecated(message = "sdk method changed", level = DeprecationLevel.ERROR)
    fun wxGzh() {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtil.shortToast("未安装微信")
        }
    }

    /**
     * Returns false after showing a toast when WeChat is missing, and true otherwise.
     */
    private fun checkWxIsInstalled(): Boolean {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtil.shortToast("您未安装微信！")
            return false
        }
        return true
    }


}
