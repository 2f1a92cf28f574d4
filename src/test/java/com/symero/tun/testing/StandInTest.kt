package com.symero.tun.testing

import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.widget.dialog.UserProtocolDialog
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import com.symero.tun.base.AppManager
import com.symero.tun.common.netwoke.HttpClient
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Base of the tests that run the app (App from the manifest) against the stand-in API server,
 * which StandInListener started and api.host points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    /**
     * A device id, as a phone has one (App sends it with every request); and blankj's utilities,
     * which keep the first test's Application and preference files in statics, start afresh.
     */
    @Before
    fun device() {
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        (SPUtils::class.java.getDeclaredField("SP_UTILS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        deviceId("robolectric-device")
    }

    /** The device id App sends as "mask" (the stand-in server rolls staged releases out by it). */
    fun deviceId(id: String) {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, id)
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, id)
    }

    /**
     * Robolectric gives each test a new App but keeps the classes, so the app's process-wide
     * singletons are emptied for the next test: the screen stack, EventBus's subscribers and the
     * token-expired listeners each App binds, and FileProvider's roots (in the last test's files
     * folder). Answers still on their way are waited for, so Robolectric's reset of the main
     * looper drops them, as a process that ends would, instead of the next test running them.
     */
    @After
    fun newProcess() {
        val calls = (HttpClient::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
            .get(HttpClient.instance()) as OkHttpClient).dispatcher()
        var waits = 1000
        while (calls.runningCallsCount() > 0 && waits-- > 0) Thread.sleep(10)
        AppManager.activityStack.clear()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val interceptor = HttpClient::class.java.getDeclaredField("tokenExpiredInterceptor")
            .apply { isAccessible = true }.get(HttpClient.instance())
        (interceptor.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(interceptor) as MutableList<*>).clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs the main looper until [condition] holds: answers come back on the main thread, and the
     * looper's clock moves on with real time, so delayed posts run too.
     */
    fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // Robolectric's System.currentTimeMillis is the looper's clock, so real time is counted in steps
        var steps = timeoutMs / 10
        while (!condition()) {
            assertTrue("condition not met in $timeoutMs ms", steps-- > 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [millis] of real time, so that late answers and background work arrive. */
    fun idleRealTime(millis: Long) {
        val end = System.nanoTime() + millis * 1_000_000
        idleUntil(millis + 1_000) { System.nanoTime() > end }
    }

    /** A tap on a button behind ButtonUtils.isFastDoubleClick (500 ms since the last accepted one). */
    fun tap(view: View?) {
        Thread.sleep(550)
        view!!.performClick()
    }

    /** The last SMS code the stand-in server printed to its log for [phone]. */
    fun smsCode(phone: String): String {
        val prefix = "[stand-in server] SMS code for $phone: "
        return File(System.getProperty("standin.log")!!).readLines()
            .last { it.startsWith(prefix) }.removePrefix(prefix).trim()
    }

    /** The user has agreed to both agreements, as the consent dialog stores it. */
    fun agreed() {
        SharedPreferencesUtil.saveValue(UserProtocolDialog.USER_PROTOCOL, false)
        SharedPreferencesUtil.saveValue(UserProtocolDialog.USER_AGREEMENT_AGREE_TIME, System.currentTimeMillis())
        SharedPreferencesUtil.saveValue(UserProtocolDialog.PRIVACY_AGREEMENT_AGREE_TIME, System.currentTimeMillis())
    }

    /** The stand-in server's demo user is logged in, with a valid token. */
    fun loggedIn(token: String = "token-demo-1001") {
        agreed()
        UserLoginInfo().apply { this.token = token; user_id = "1001"; phone = "13800000001" }.persisted()
    }
}
