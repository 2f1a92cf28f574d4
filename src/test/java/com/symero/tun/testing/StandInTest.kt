package com.symero.tun.testing

import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.widget.dialog.UserProtocolDialog
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Base of the tests that run the app (App from the manifest) against the stand-in API server,
 * which StandInListener started and api.host points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    /** A device id, as a phone has one (App sends it with every request). */
    @Before
    fun device() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "robolectric-device")
    }

    /** Runs the main looper until [condition] holds: answers come back on the main thread. */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in ${timeoutMs} ms", condition())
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
