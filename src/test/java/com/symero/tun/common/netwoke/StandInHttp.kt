package com.symero.tun.common.netwoke

import android.os.Looper
import apiserver.StandInServer
import com.symero.tun.common.utils.EncryptUtils
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Points the app at the in-process stand-in server and binds what App.initHttp binds: the
 * common parameters (each encrypted with EncryptUtils.encryptKey) and the token-expired listener.
 */
object StandInHttp {

    /** The token sent as a common parameter; "" sends none, as when logged out. */
    var token = ""
    var tokenExpiredCount = 0
    private var bound = false

    fun start() {
        System.setProperty("api.host", StandInServer.start())
        if (bound) return
        bound = true
        HttpUtils.bindPhoneInfoProvider(object : IPhoneInfoProvider {
            override fun modifyForGet(url: String, params: MutableMap<String, String>) {
                val v4 = !url.contains("/v4/")
                val plain = linkedMapOf(
                    "version" to "5.7.24", "mask" to "robolectric-device", "edition" to "default",
                    "publish_channel" to "official", "ip" to "", "platform" to "1", "channel" to "default",
                    "os_version" to "15", "sdk_int" to "35", "device_name" to "robolectric"
                )
                if (token.isNotEmpty()) plain["token"] = token
                plain.forEach { (key, value) -> params[key] = EncryptUtils.encryptKey("YOUR_ENCRYPT_KEY", value, v4) }
            }
        })
        HttpUtils.bindTokenExpired { tokenExpiredCount++ }
    }

    /** Runs the main looper until [done] holds (the handlers answer on the main thread). */
    fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer in time", done())
    }
}
