/*
 * Sets up the application process: the Application subclass stores itself in companion fields,
 * starts core and storage libraries, a background keep-alive service, the install receiver, theme
 * state and the HTTP layer, then third-party SDKs only once a stored preference allows it. The
 * HTTP setup installs a hook that adds encrypted device, version, channel, IP and token parameters
 * to each GET request. The hook reads the public IP at request time, and that IP is filled in
 * later by a background thread. Lazily built members supply a device context, remote config, a
 * main-thread handler, an analytics tracker and package info.
 */
package com.symero.tun

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AppCompatDelegate
import cat.ereza.customactivityoncrash.config.CaocConfig
import cn.jpush.android.api.JPushInterface
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.baidu.mobads.action.BaiduAction
import com.facebook.stetho.Stetho
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.kongqw.network.monitor.NetworkMonitorManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xdandroid.hellodaemon.DaemonEnv
import com.symero.tun.base.AppManager
import com.symero.tun.bg.TraceServiceImpl
import com.symero.tun.common.constant.Config
import com.symero.tun.common.netwoke.HttpClient
import com.symero.tun.common.netwoke.HttpUtils
import com.symero.tun.common.netwoke.IPhoneInfoProvider
import com.symero.tun.common.utils.EncryptUtils
import com.symero.tun.common.utils.IPUtils
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.core.Core
import com.symero.tun.model.GameListData
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.receiver.AppInstallReceiver
import com.symero.tun.ui.LoginManger
import com.symero.tun.ui.activity.SplashActivity
import com.symero.tun.utils.DeviceContext
import com.symero.tun.utils.IP
import com.symero.tun.utils.ToastUtil
import com.symero.tun.utils.VersionUtil
import org.litepal.LitePal
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Other classes reach this one through the companion fields app and mInstance, which onCreate
 * assigns before anything else.
 */
class App : Application() {

    /**
     * Created in onCreate as a LinkedHashMap, so iteration follows insertion order; reading it
     * before onCreate reaches that step throws UninitializedPropertyAccessException.
     */
    lateinit var setGameDowns: MutableMap<String,GameListData>

    /**
     * Created in onCreate as a HashMap, so unlike setGameDowns it has no iteration order.
     */
    lateinit var setListPaths: MutableMap<String,String>

    var darkTheme = false

    fun isDarkTheme() = darkTheme

    var isDownload = false

    /**
     * Makes initSDK run its body at most once per process, however often it is called.
     */
    private var isSDKInitialized = false

    private var mWXAPI: IWXAPI? = null

    /**
     * Stays empty until the thread started by initNetIP finishes, so requests sent before then
     * carry an encrypted empty ip.
     */
    var netIP: String = ""

    override fun onCreate() {
        super.onCreate()
        // Assigned first because later steps reach the instance through the companion, such as the
        // lazy TAG and the delayed AppsFlyer event.
        app = this
        mInstance = this
        Core.init(this, SplashActivity::class)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        NetworkMonitorManager.getInstance().init(this)
        LitePal.initialize(this)
        DaemonEnv.initialize(
            this,
            TraceServiceImpl::class.java,
            360000
        )
        TraceServiceImpl.sShouldStopService = true
        DaemonEnv.startServiceMayBind(TraceServiceImpl::class.java)
        AppInstallReceiver.startInstallAppBroadcastReceiver()
        initThemeState()
        // Started before initHttp, but the hook reads netIP on each request, so requests made
        // after the thread finishes get the value.
        this.initNetIP()
        initHttp()
        // Copies and loads the IP database on the main thread during startup.
        initIPIP()
        // These maps are created only here, so any step above that touched them would throw.
        setGameDowns = LinkedHashMap()
        setListPaths = HashMap()
        // Called last here, and it is public so it can run again later; the guard and preference
        // check decide whether anything starts.
        initSDK()
    }

    fun initSDK() {
        if (this.isSDKInitialized) {
            return
        }
        // The default is true, so the SDKs stay off until "user_protocol" has been stored as
        // false.
        if (SharedPreferencesUtil.getBoolean("user_protocol", true)) return
        // Set before the SDK calls, so if one of them throws, a later initSDK call will not retry.
        this.isSDKInitialized = true
        stethoInitialize()
        initAppsflyer()
        initBaiDuSDK()
        initJPush()
        CrashReport.initCrashReport(this.applicationContext, Constant.BUGLY_APPID, false)
        // The crash screen is off unless "caoc_config_key" has been stored as true.
        CaocConfig.Builder.create().enabled(SharedPreferencesUtil.getBoolean("caoc_config_key", false))
            .apply()
    }

    private fun initAppsflyer() {
        // Every callback is empty, so attribution results are received but not used.
        val listener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {}

            override fun onConversionDataFail(error: String?) {}

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {}

            override fun onAttributionFailure(error: String?) {}
        }
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", listener, this)
        AppsFlyerLib.getInstance().start(this)
        // Runs 2000 ms later on the main looper and reaches the context through the companion app
        // field.
        Handler(Looper.getMainLooper()).postDelayed({
            AppsFlyerLib.getInstance().logEvent(
                app,
                "af_complete_registration",
                mapOf("just for test key" to "just for test value")
            )
        }, 2000)
    }

    private fun initBaiDuSDK() {
        BaiduAction.setPrintLog(true)
        BaiduAction.init(this, 0L, "YOUR_BAIDU_APP_SECRET")
    }

    private fun initThemeState() {
        // Masks out everything but the night bits; for example, a uiMode of UI_MODE_NIGHT_YES or
        // UI_MODE_TYPE_NORMAL gives true. It is read only here, and onConfigurationChanged does
        // not recompute it.
        darkTheme = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    fun initJPush() {
        // 关闭调试日志
        JPushInterface.setDebugMode(false)
        // 初始化 JPush
        JPushInterface.init(this)
    }

    fun initNetIP() {
        // Runs on a new thread, so onCreate does not wait for the result.
        Thread {
            netIP = IPUtils.getNetIP(this)
            LogUtils.i("外网IP地址：" + netIP)
        }.start()
    }


    /**
     * Needs the "package" data scheme because package add and remove broadcasts carry a package:
     * data URI and would not match a filter without one. With onetime true, the receiver
     * unregisters itself after the first broadcast; otherwise the caller must unregister the
     * returned receiver.
     */
    fun listenForPackageChanges(onetime: Boolean = true, callback: () -> Unit): BroadcastReceiver {
        val intentFilter = IntentFilter("android.intent.action.PACKAGE_ADDED")
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED")
        intentFilter.addDataScheme("package")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callback()
                if (onetime) app.unregisterReceiver(this)
            }
        }
        app.registerReceiver(receiver, intentFilter)
        return receiver
    }

    /**
     * Creates and registers the API object on the first call only; later calls return the cached
     * object and ignore their context argument.
     */
    fun getWXAPI(context: Context): IWXAPI {
        if (mWXAPI == null) {
            mWXAPI = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID, true)!!
            // 将该app注册到微信
            mWXAPI!!.registerApp(Constant.WX_APP_ID)
        }
        return mWXAPI!!
    }


    private fun initHttp() {
        HttpUtils.bindPhoneInfoProvider(object : IPhoneInfoProvider {
            override fun modifyForGet(url: String, params: MutableMap<String, String>) {
                // True when the URL lacks "/v4/"; for example, ".../v4/list" gives false and
                // ".../list" gives true. The flag is passed to every encryptKey call.
                val v4 = !url.contains("/v4/")
                val token: String
                // A token is produced only for a current user with a non-empty token; otherwise it
                // stays empty and the token parameter is left out below.
                if (UserLoginInfo.getCurrent() != null && !TextUtils.isEmpty(
                        UserLoginInfo.getCurrent()!!.token
                    )
                ) {
                    token = EncryptUtils.encryptKey(
                        "YOUR_ENCRYPT_KEY",
                        UserLoginInfo.getCurrent()!!.token,
                        v4
                    )
                } else {
                    token = ""
                }
                // Fails with a NullPointerException if the version name comes back null.
                params["version"] =
                    EncryptUtils.encryptKey(
                        "YOUR_ENCRYPT_KEY",
                        VersionUtil.getAppVersionName(app, packageName)!!,
                        v4
                    )
                params["mask"] = EncryptUtils.encryptKey(
                    "YOUR_ENCRYPT_KEY",
                    Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID),
                    v4
                )
                params["edition"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", "default", v4)
                params["publish_channel"] = EncryptUtils.encryptKey(
                    "YOUR_ENCRYPT_KEY",
                    Config.FLAVOR,
                    v4
                )
                params["ip"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", netIP, v4)
                params["platform"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", "1", v4)
                params["channel"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", "default", v4)
                if (!TextUtils.isEmpty(token)) {
                    params["token"] = token
                }
                params["os_version"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", Config.SDK_VERSION, v4)
                params["sdk_int"] =
                    EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", Config.SDK_INT.toString(), v4)
                params["device_name"] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", Config.DEVICE_NAME, v4)
            }
        })
        // Runs when the HTTP layer reports an expired token: it shows a toast, then logs out from
        // the activity currently on top.
        HttpUtils.bindTokenExpired {
            ToastUtil.shortToast("登录过期,重新登录")
            LoginManger.exitLogin(AppManager.getAppManager().currentActivity())
        }
        // The safe call skips this when no client instance exists; the proxy flag defaults to
        // false.
        HttpClient.instance()?.setShouldRunOnProxy(
            SharedPreferencesUtil.getBoolean(
                "run_proxy_key",
                false
            )
        )
    }

    private fun stethoInitialize() {
        Stetho.initialize(
            Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build()
        )
    }

    companion object {
        lateinit var app: App
        lateinit var mInstance: App

        var curBase: Long = 0

        /**
         * Built on first use and needs app to be assigned already, because it reads
         * app.packageName.
         */
        private val TAG: String by lazy { app.packageName + "." + App::class.simpleName }
    }

    /**
     * Only the notification channels are refreshed; darkTheme keeps its startup value.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Core.updateNotificationChannels()
    }

    /**
     * Below Android N this is the application itself; from N on it is a DeviceContext built around
     * it. Computed once, on first access.
     */
    val deviceContext: Context by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return@lazy this
        }

        DeviceContext(this)
    }

    val remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Built on first use from deviceContext with the R.xml.tracker configuration.
     */
    private val tracker: Tracker by lazy {
        // Obtain the shared Tracker instance.
        val analytics: GoogleAnalytics = GoogleAnalytics.getInstance(deviceContext)
        analytics.newTracker(R.xml.tracker)
    }

    /**
     * Fetched once with signature data included; later changes to the package are not seen.
     */
    val info: PackageInfo by lazy {
        packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_SIGNATURES
        )
    }


    fun initIPIP() {
        // Copies the bundled asset into app-private storage only when that file is missing or
        // empty, then loads it either way.
        val file = getFileStreamPath("xiongmao.dat")
        val inputStream: InputStream = assets.open("xiongmao.dat")
        val fileOutputStream: FileOutputStream = openFileOutput("xiongmao.dat", MODE_PRIVATE)
        if (file == null || !file.exists() || file.length() <= 0) {
            try {
                val bytes = ByteArray(2048)
                var len = inputStream.read(bytes)
                // read returns -1 at end of stream, so the loop ends there; bytes go out in chunks
                // of up to 2048.
                while (len > 0){
                    fileOutputStream.write(bytes,0,len)
                    len = inputStream.read(bytes)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Both streams are closed here even when the copy fails or is skipped.
                inputStream.close()
                fileOutputStream.close()
            }
        }
        // Gets the same file handle whether or not the copy just ran.
        IP.load(file)
    }

    /**
     * These string fields start empty and are not set anywhere in this class.
     */
    var quantou_url = ""
    var source_mobile = ""
    var target_mobile = ""
    var source_signup_sdk_min = ""
    var target_signup_sdk_min = ""
    var source_analytics = ""
    var target_analytics = ""
}
