/*
 * Covers the settings reached from the My tab's gear: the announcement switch, cache cleaning,
 * permission settings, the double-channel page, logout, account removal with an SMS code, and the
 * about page with its hidden app-info screen. settings() chains myTab, a debounced tap and open,
 * so every test starts from a fresh Home and a checked MoreSettingActivity. Tests that log out or
 * remove the account log in a fresh phone number with newUser, while the others reuse the demo
 * login. Results are read back from preferences, from UserLoginInfo and from the intents that the
 * clicks start.
 */
package com.symero.tun.mine

import android.content.Context
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.SPUtils
import com.symero.tun.R
import com.symero.tun.common.utils.SharedPreferencesUtil
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.ui.activity.AboutUsActivity
import com.symero.tun.ui.activity.AccountRemovingActivity
import com.symero.tun.ui.activity.AppInfoActivity
import com.symero.tun.ui.activity.DoubleChannelWebActivity
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.MoreSettingActivity
import com.symero.tun.ui.activity.ReWebViewActivity
import com.symero.tun.ui.activity.TestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Settings, account removal, about us and the hidden app info. */
class SettingsTest : MineTest() {

    /**
     * tap rather than performClick, because the icon sits behind the fast double-click guard; open
     * then fails unless the click started MoreSettingActivity.
     */
    private fun settings(): MoreSettingActivity {
        tap(myTab().get().findViewById(R.id.iv_setting))
        return open()
    }

    @Test
    fun settingsSwitchCacheDoubleChannelAndLogout() {
        newUser("13900000031")
        val settings = settings()
        settings.findViewById<View>(R.id.ongame_action).performClick()
        // The preference file and key the switch writes; with false as the default, the check
        // passes only if the click stored true.
        assertTrue(app.getSharedPreferences("gonggaopush", Context.MODE_PRIVATE).getBoolean("gonggao", false))

        // 300 KB of filler makes the cache size non-zero, so the "0KB" label afterwards shows the
        // cleanup really ran.
        File(app.cacheDir, "old.bin").writeBytes(ByteArray(300 * 1024))
        settings.findViewById<View>(R.id.tv_clean_cache_start).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion is not finished when the positive button returns, so the file's disappearance
        // is waited on.
        idleUntil { !File(app.cacheDir, "old.bin").exists() }
        assertEquals("0KB", settings.findViewById<TextView>(R.id.tv_clean_cache).text.toString())

        settings.findViewById<View>(R.id.tv_permission_setting).performClick()
        // The permission entry hands off to the system's app-details page rather than to a screen
        // of the app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().action)

        settings.findViewById<View>(R.id.tv_start_double_channel_hint).performClick()
        val page = open<DoubleChannelWebActivity>().findViewById<WebView>(R.id.web_view)
        // The page is a bundled asset; the next line reads that asset directly to show it exists
        // and has content.
        assertEquals("file:////android_asset/double_channel_details.html", shadowOf(page).lastLoadedUrl)
        assertTrue(app.assets.open("double_channel_details.html").reader().readText().contains("双通道"))

        settings.findViewById<View>(R.id.btn_exit_login).performClick()
        // Logout clears the stored user asynchronously, then starts the phone login screen.
        idleUntil { UserLoginInfo.getCurrent() == null }
        assertEquals(LoginPhoneActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun accountRemovedWithTheSmsCode() {
        newUser("13900000032")
        // Kept so that the code the dialog asks for can be told apart from the one used to log in.
        val loginCode = smsCode("13900000032")
        settings().findViewById<View>(R.id.tv_remove_account).performClick()
        val removing = open<AccountRemovingActivity>()
        // The agreement box must be ticked first; the next test shows the button refuses
        // otherwise.
        removing.findViewById<CheckBox>(R.id.agree_removing_agreement).performClick()
        removing.findViewById<View>(R.id.button_account_removing).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // the dialog sends a code of its own
        idleUntil { smsCode("13900000032") != loginCode }
        val code = smsCode("13900000032")
        val input = dialog.findViewById<EditText>(R.id.sms_code)
        // a six-digit code the server refuses keeps the account
        input.setText(if (code == "000000") "111111" else "000000")
        idleUntil { toast() == "验证码错误" }
        // A refused code leaves the dialog open for another try.
        assertTrue(dialog.isShowing)
        input.setText(code)
        idleUntil { toast() == "注销成功" }
        // By the time the success toast shows, the stored user is gone and the login screen has
        // been started.
        assertNull(UserLoginInfo.getCurrent())
        assertEquals(LoginPhoneActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun accountRemovalNeedsTheAgreementTicked() {
        loggedIn()
        settings().findViewById<View>(R.id.tv_remove_account).performClick()
        val removing = open<AccountRemovingActivity>()
        removing.findViewById<View>(R.id.button_account_removing).performClick()
        // The expected text is built from the agreement's string resource, so the check follows
        // the resource rather than a copy of its text.
        assertEquals("请勾选:" + removing.getString(R.string.you_has_read_account_removing_agreement), toast())
        // No dialog at all means no removal code was asked for.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aboutUsAgreementsAndHiddenAppInfo() {
        loggedIn()
        settings().findViewById<View>(R.id.tv_aboutus_action).performClick()
        val about = open<AboutUsActivity>()
        // The installed version shows at once; the latest one comes from the server, here the same
        // number.
        assertEquals("5.7.24", about.findViewById<TextView>(R.id.tv_now_version).text.toString())
        val latest = about.findViewById<TextView>(R.id.tv_new_version)
        idleUntil { latest.text.toString() == "5.7.24" }
        about.findViewById<View>(R.id.tv_protocol_action).performClick()
        assertEquals(ReWebViewActivity::class.java.name, nextStarted().component!!.className)
        // The protocol screen reads its title from blankj's SPUtils, which the click filled in
        // before starting ReWebViewActivity.
        assertEquals("用户协议", SPUtils.getInstance().getString("panda_title"))

        val logo = about.findViewById<View>(R.id.iv_logo)
        // Three taps and then a long press on the logo unlock the app-info screen; open fails if
        // any other screen was started.
        repeat(3) { logo.performClick() }
        logo.performLongClick()
        val info = open<AppInfoActivity>()
        val crashScreen = info.findViewById<Switch>(R.id.swt_caoc_config)
        crashScreen.performClick()
        // Each switch writes its key as soon as it is clicked.
        assertTrue(SharedPreferencesUtil.getBoolean("caoc_config_key", false))
        val proxy = info.findViewById<Switch>(R.id.swt_run_proxy)
        proxy.performClick()
        assertTrue(SharedPreferencesUtil.getBoolean("run_proxy_key", false))
        proxy.performClick()
        // The default is true here, so false can only come from the second click storing it.
        assertFalse(SharedPreferencesUtil.getBoolean("run_proxy_key", true))
        info.findViewById<View>(R.id.look_log).performClick()
        val log = open<TestActivity>().findViewById<TextView>(R.id.tv_log)
        // The log view fills asynchronously, so only its becoming non-empty is checked.
        idleUntil { log.text.isNotEmpty() }
    }
}
