/*
 * Shows the account security screen: the user's phone number, or the username when no phone is
 * set, with part of it masked. It also has entries for changing the password and for WeChat
 * binding. Clicks are sent to the change-password screen or to WeChat binding, depending on the
 * text shown on the WeChat row. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy, so onMessageEvent gets a WechatBindEvent on the main thread only while
 * the screen exists, and passes its code on to bindWechatRequest.
 */
package com.symero.tun.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.BaseNavbarActivity
import com.symero.tun.common.utils.LoadingUtils
import com.symero.tun.common.utils.StatusBarUtils
import com.symero.tun.event.WechatBindEvent
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.widget.NavBarView
import com.symero.tun.wxapi.WxOpenPlatformMode

import kotlinx.android.synthetic.main.activity_user_account.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 账号安全页面
 */
class UserAccountActivity : BaseNavbarActivity() ,View.OnClickListener {
    override fun nabBarTitle(): String {
        return resources.getString(R.string.title_account_safety)
    }

    override fun initToolBar() {
        super.initToolBar()
        // Tints the navbar and status bar gray and sets dark status text to match.
        findViewById<NavBarView>(R.id.navbar).setBackgroundResource(R.color.background_gray)
        StatusBarUtils.setStatusTextColor(true, this)
        StatusBarUtils.setStatusBarColor(this, R.color.background_gray)
    }
    override fun initChildView(savedInstanceState: Bundle?) {
        user_weixin.setOnClickListener(this)
        user_password.setOnClickListener(this)
        // Click listeners are set before the phone text is filled in.
        initView()
    }

    private val mLoadingUtils = LoadingUtils()

    fun initView(){
        var phone =""
        // getCurrent() is asserted non-null, so opening this screen with no current login info
        // throws.
        phone = if (UserLoginInfo.getCurrent()!!.phone.length == 0){
            UserLoginInfo.getCurrent()!!.username
        }else{
            UserLoginInfo.getCurrent()!!.phone
        }
        // Masks characters 4 to 6, e.g. "12345678901" becomes "1234***8901"; a text shorter than 4
        // characters shows as it is.
        var hosPhone = if (phone.length < 4) phone else StringBuffer(phone).replace(4,7,"***")
        tv_user_phone.text = hosPhone.toString()
    }

    companion object {
        /**
         * Launches this screen from any Context.
         */
        fun toUserAccountActivity(context: Context) {
            val intent = Intent(context, UserAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getChlidLayoutId(): Int {
        return R.layout.activity_user_account
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.user_password -> {
                //密碼設置
                setUserPassword()
            }
            R.id.user_weixin -> {
                // Which action runs depends only on the row's current label: it binds when the
                // text equals the bind_wechat string, and unbinds otherwise.
                if (TextUtils.equals(action_related.text, resources.getString(R.string.bind_wechat))) bindWechat() else unboundWechat()
            }
        }
    }

    private fun bindWechat() {
        // Starts binding through WxOpenPlatformMode, using the WeChat API from the App instance.
        WxOpenPlatformMode.getInstance(App.mInstance.getWXAPI(this)).wechatBind()
    }

    private fun unboundWechat() {
    }

    /**
     * Runs on the main thread for every WechatBindEvent posted while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WechatBindEvent) {
        /*TODO 微信绑定*/
        bindWechatRequest(event.wechatCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, paired with unregistering in onDestroy, limits event delivery to the
        // activity's lifetime.
        EventBus.getDefault().register(this)
    }

    fun bindWechatRequest(wechatCode: String) {
    }

    private fun setUserPassword() {
        // Opens the change-password screen.
        ChangePasswordActivity.toChangePasswordActivity(this)
    }

}
