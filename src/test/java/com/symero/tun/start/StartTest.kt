/*
 * Starts the app from SplashActivity and follows the dialogs it shows in turn: consent when no
 * agreement is stored, the permission explanation, an update offer when the server has one for
 * this device id, and finally login or Home. showing() returns only a dialog still on screen, so
 * each wait moves on once the previous dialog is dismissed. Tests store the agreement, the login
 * and the device id before the splash is built, since these decide which branches run. The last
 * test checks Home's tab bar on its own.
 */
package com.symero.tun.start

import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.symero.tun.R
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.activity.HomeActivity
import com.symero.tun.ui.adapter.CustomerViewPager
import com.symero.tun.ui.activity.LoginPhoneActivity
import com.symero.tun.ui.activity.ReWebViewActivity
import com.symero.tun.ui.activity.SplashActivity
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.ui.widget.dialog.UpdateAppDialog
import com.symero.tun.ui.widget.dialog.UserProtocolDialog
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's start from SplashActivity: consent, permissions, the update check, then login or Home and its tabs. */
class StartTest : StandInTest() {

    /**
     * takeIf drops a latest dialog that has already been dismissed.
     */
    private fun showing(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Declines the permission usage dialog (the start goes on either way) and returns the next screen. */
    private fun nextScreenAfterPermissions(): Intent {
        idleUntil { showing() is PermissionRequestDialog }
        showing()!!.findViewById<View>(R.id.btn_cancel).performClick()
        var started: Intent? = null
        // The next screen starts only after the splash's remaining async work, so the
        // application's started intents are polled.
        idleUntil { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun firstStartAsksConsentThenReachesLogin() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil { showing() is UserProtocolDialog }
        // the agreement's link is the API's own page, on the api.host setting
        val content = showing()!!.findViewById<TextView>(R.id.protocol_content)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)[0].onClick(content)
        // The span opens the agreement in ReWebViewActivity and stores its URL under panda_web_url
        // beforehand.
        assertEquals(ReWebViewActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // api.host is the property StandInListener set before the app loaded, so the URL shows the
        // link is built from the configured host.
        assertEquals(System.getProperty("api.host") + "v4/article/info?id=105", SPUtils.getInstance().getString("panda_web_url"))
        // Agreeing closes the consent dialog, and the permission dialog follows.
        showing()!!.findViewById<View>(R.id.btn_ok).performClick()
        // No user is stored, so the start ends at login.
        assertEquals(LoginPhoneActivity::class.java.name, nextScreenAfterPermissions().component!!.className)
    }

    @Test
    fun storedUserLandsOnHome() {
        // A stored user, with the agreement stored as well, skips consent and leads to Home.
        loggedIn()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(HomeActivity::class.java.name, nextScreenAfterPermissions().component!!.className)
    }

    /** Agrees (if asked) and declines the permissions, then returns the update dialog the start shows. */
    private fun updateDialog(): UpdateAppDialog {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The caller has stored the agreement, so the first dialog is the permission one;
        // declining it lets the update check run.
        idleUntil { showing() is PermissionRequestDialog }
        showing()!!.findViewById<View>(R.id.btn_cancel).performClick()
        idleUntil { showing() is UpdateAppDialog }
        return showing() as UpdateAppDialog
    }

    @Test
    fun newerVersionOffersUpdateThatCanBeSkipped() {
        agreed()
        // The server hands out the newer release by device id, and this id receives it.
        deviceId("device-beta")
        val dialog = updateDialog()
        assertEquals("5.8.0", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        // Skipping the update lets the start go on, and it ends at login because no one is logged
        // in.
        dialog.findViewById<View>(R.id.tv_cancel_update).performClick()
        var started: Intent? = null
        idleUntil { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        assertEquals(LoginPhoneActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun updateTypeZeroIsForced() {
        agreed()
        // This device id is served an update of type zero, which must hide both ways of dismissing
        // the dialog.
        deviceId("device-forced")
        val dialog = updateDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_cancel_update).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_cancel).visibility)
    }

    @Test
    fun homeShowsThreeTabsAndTheBarSwitchesThem() {
        loggedIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pager = home.findViewById<CustomerViewPager>(R.id.viewpager)
        // Three pages; the bar's buttons map btn_person to page 2, btn_yutang to 1 and news to 0.
        assertEquals(3, pager.adapter!!.count)
        home.findViewById<View>(R.id.btn_person).performClick()
        assertEquals(2, pager.currentItem)
        home.findViewById<View>(R.id.btn_yutang).performClick()
        assertEquals(1, pager.currentItem)
        home.findViewById<View>(R.id.news).performClick()
        assertEquals(0, pager.currentItem)
    }
}
