/*
 * Shows a startup screen that gates the app behind a user-protocol dialog and then routes the user
 * onward. onCreate fetches the server config so the dialog can receive agreement modification
 * times, and falls back to zero times when the fetch fails. Agreeing starts SDK setup, a
 * permission request, notice cleanup and push-tag registration; declining closes every activity.
 * Once permissions are answered, a version check may show an update dialog, and otherwise a 500 ms
 * delay leads to finishTask. finishTask opens login when no user is stored, or refreshes the
 * stored user and then opens HomeActivity.
 */
package com.symero.tun.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.baidu.mobads.action.BaiduAction
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.base.AppManager
import com.symero.tun.base.RxBaseActivity
import com.symero.tun.common.netwoke.responsehandler.JsonResponseHandler
import com.symero.tun.common.netwoke.result.FailedResult
import com.symero.tun.common.retrofit.RetrofitHelper
import com.symero.tun.httpagent.NetWokeAgent
import com.symero.tun.model.AppUpdateData
import com.symero.tun.model.JpushTagData
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.modelaction.GameNoticeAction
import com.symero.tun.ui.LoginManger
import com.symero.tun.ui.widget.dialog.UpdateAppDialog
import com.symero.tun.ui.widget.dialog.UserProtocolDialog
import com.symero.tun.utils.ApkTool
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import com.symero.tun.xputils.rx.normalContextAutoDispose
import com.symero.tun.xputils.rx.rxRequestPermissionWithUsage
import com.belvitec.sharedcommon.ktx.privacyAgreementLastModifiedTime
import com.belvitec.sharedcommon.ktx.userAgreementLastModifiedTime
import com.belvitec.sharedcommon.model.databean.ServerConfig
import org.json.JSONObject

class SplashActivity : RxBaseActivity() {
    private val layoutId = -1
    private val TAG = SplashActivity::class.qualifiedName

    override fun getLayoutId(): Int {
        return layoutId
    }

    @Deprecated("init data in initIfUserProtocolIsAgree instead")
    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initToolBar() {
    }

    /**
     * All three outcomes of the config request (success, a non-ok reply, or an error) end in
     * showUserProtocolDialog, so the dialog always appears. The subscription is auto-disposed with
     * this activity's context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RetrofitHelper.v4Service
            .getConfig()
            .normalContextAutoDispose(this)
            .subscribe({
                if (it.isOk) {
                    val data = it.data as ServerConfig
                    showUserProtocolDialog(
                        data.userAgreementLastModifiedTime,
                        data.privacyAgreementLastModifiedTime
                    )
                } else {
                    ToastUtil.shortToast(it.msg)
                    // With no ServerConfig available, the defaults of 0 are passed for both
                    // modification times.
                    showUserProtocolDialog()
                }

            }, {
                Log.e(TAG, "get server config failed", it)
                showUserProtocolDialog()
            })
    }

    /**
     * The two times are passed to UserProtocolDialog unchanged. They are 0 whenever the server
     * config could not be read.
     */
    private fun showUserProtocolDialog(
        userAgreementLastModifiedTime: Long = 0,
        privacyAgreementLastModifiedTime: Long = 0
    ) {
        UserProtocolDialog.show(
            this,
            userAgreementLastModifiedTime,
            privacyAgreementLastModifiedTime
        ) { isAgree ->
            if (isAgree) {
                initIfUserProtocolIsAgree()
            } else {
                // Declining the protocol closes all activities through AppManager, so nothing
                // after agreement runs.
                AppManager.getAppManager().finishAllActivity()
            }
        }
    }

    /**
     * Runs only after agreement. App.initSDK and the BaiduAction setup come first. The permission
     * request is asynchronous, so the game-notice deletion and JPush tag call below run at once,
     * without waiting for the user's answer.
     */
    private fun initIfUserProtocolIsAgree() {
        App.app.initSDK()
        configBaiduSDK()
        ApkTool.scanLocal4Update(packageManager)
        val permissions: List<String> = listOf(
            Manifest.permission.READ_PHONE_STATE,//获取手机状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//读写手机存储
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
        val title: String = resources.getString(R.string.splash_permission_title)
        val usage: String = resources.getString(R.string.splash_permission_usage)
        // The usage string resource holds a format placeholder, which is filled with the app's
        // label from PackageManager.
        val usageStr: String = String.format(
            usage, packageManager
                .getApplicationLabel(applicationInfo).toString()
        )
        rxRequestPermissionWithUsage(permissions, title, usageStr)
            .subscribe {
                // A requestCode of -1 is treated as having no permission result, so nothing is
                // forwarded to BaiduAction in that case.
                if (it.requestCode != -1) {
                    BaiduAction.onRequestPermissionsResult(
                        it.requestCode,
                        it.permissions,
                        it.grantResults
                    )
                }
                // The update check continues whatever the grant results were, so refusing
                // permissions does not stop startup.
                loadUpdateApp()
            }
        //delete game notice
        GameNoticeAction.delectGameNoticeAll()
        // 注册 JPush TAG
        jpushSetTag()
    }

    private fun configBaiduSDK() {
        // Below Android M, permissions are granted at install time, so READ_PHONE_STATE is
        // reported to BaiduAction as granted under request code 1024.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BaiduAction.onRequestPermissionsResult(
                1024,
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                intArrayOf(PackageManager.PERMISSION_GRANTED)
            )
        }
        BaiduAction.setPrivacyStatus(1)
    }

    private fun testBaiduSDK() {
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            BaiduAction.logAction("REGISTER", JSONObject().put("register", "just for test"))
            BaiduAction.logAction("LOGIN", JSONObject().put("login", "just for test"))
            BaiduAction.logAction(
                "PURCHASE",
                JSONObject().put("purchase_money", 88888)
            )
        }, 2000)
    }

    /**
     * Called from the update-check callbacks. The no-argument Handler posts to the calling
     * thread's Looper, and finishTask runs after millis milliseconds.
     */
    internal fun setUpSplash(millis: Long) {
        Handler().postDelayed({ finishTask() }, millis)
    }

    private fun finishTask() {
        // With no stored user the flow goes to login. Otherwise the stored user is refreshed and
        // HomeActivity is opened from end(), unless the refresh found the login expired.
        if (UserLoginInfo.getCurrent() == null) {
            toLoginActivity()
        } else {
            updataUserInfo()
        }
    }

    /**
     * 更新用户信息
     */
    private fun updataUserInfo() {
        NetWokeAgent.postUserInfo(object : JsonResponseHandler<UserLoginInfo>() {
            override fun success(response: UserLoginInfo) {
                // The fresh profile gets the stored user's token before it is persisted, so the
                // saved record keeps the same token. The !! assumes a current user still exists at
                // this point.
                response.token = UserLoginInfo.getCurrent()!!.token
                response.persisted()
            }
            // 不弹 toast
            override fun showToast() = false

            override fun end() {
                super.end()
                // an expired login has already opened the login screen
                if (UserLoginInfo.getCurrent() != null) {
                    startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    finish()
                }
            }
        })
    }


    override fun onStop() {
        super.onStop()
    }

    /*检查服务器app版本*/
    private fun loadUpdateApp() {
        // There are three outcomes. If no newer version exists, or the request fails, finishTask
        // runs after 500 ms. For a newer version with updateType other than 0, the dialog's cancel
        // continues the same way.
        NetWokeAgent.postAppVersion(object : JsonResponseHandler<AppUpdateData>() {
            override fun success(response: AppUpdateData) {
                val nowVersion = VersionUtil.getAppVersionName(
                    this@SplashActivity,
                    this@SplashActivity.packageName
                )
                // The !! throws if the installed version name could not be read.
                val checkVersion4Download: Boolean =
                    VersionUtil.checkVersion4Download(nowVersion!!, response.version)
                Log.d("TAG", "-------------------$checkVersion4Download")
                if (checkVersion4Download) {
                    if (response.updateType != 0) {
                        UpdateAppDialog(this@SplashActivity, false, response)
                            .setCancelListener(object : UpdateAppDialog.CancelListener {
                                override fun cancel() {
                                    setUpSplash(500)
                                }
                            })
                            .show()
                    } else {
                        // updateType 0 opens the dialog with the true flag and no cancel listener,
                        // so this path never calls setUpSplash and the splash does not move on
                        // from here.
                        UpdateAppDialog(this@SplashActivity, true, response).show()
                    }
                } else {
                    setUpSplash(500)
                }
            }

            // A failed version check still proceeds to routing after 500 ms, so network errors do
            // not block startup.
            override fun failed(r: FailedResult?) {
                super.failed(r)
                setUpSplash(500)
            }
        })
    }

    fun toLoginActivity() {
        LoginManger.toLoginActivity(this)
    }

    /*
    *JPush set tag 注册tag
    * */
    private fun jpushSetTag() {
        NetWokeAgent.postJpushTag(object : JsonResponseHandler<JpushTagData>() {
            override fun success(response: JpushTagData) {
                // The server's tag list becomes a set, which drops duplicates, and is registered
                // with JPush under sequence number 200000.
                JPushInterface.setTags(
                    this@SplashActivity,
                    200000, response.tags.toSet()
                )
            }
            override fun showToast() = false
        })
    }
}
