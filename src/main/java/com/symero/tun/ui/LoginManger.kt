package com.symero.tun.ui

import android.app.Activity
import com.symero.tun.App
import com.symero.tun.base.AppManager
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.LoginEmailActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.LoginWechatActivity

/**
 * Where the login screens are entered and left.
 */
object LoginManger {

    fun toLoginActivity(activity: Activity) {
        LoginPhoneActivity.toPhoneLoginActivity(activity, true)
    }

    /**
     * Clears the stored user, closes every screen and opens the phone login screen in "logout"
     * mode, where back leaves the app.
     */
    fun exitLogin(activity: Activity?) {
        UserLoginInfo.logout()
        AppManager.getAppManager().finishAllActivity()
        LoginPhoneActivity.exitLoginActivtiy(activity ?: App.app)
    }

    /**
     * Closes the login screens once a login has succeeded elsewhere.
     */
    fun quitLoginPage() {
        AppManager.getAppManager().finishActivity(LoginPhoneActivity::class.java)
        AppManager.getAppManager().finishActivity(LoginEmailActivity::class.java)
        AppManager.getAppManager().finishActivity(LoginWechatActivity::class.java)
    }
}
