/*
 * Drives Home's My tab through Robolectric against the local API server the test run starts. Each
 * test logs in, either with a stored token or with a fresh SMS login, opens the tab with myTab,
 * then waits with idleUntil for the server's answers to reach the views. Screens the tab starts
 * are opened with open, which checks the started intent's class before building the activity from
 * that intent, so each step follows what the previous click produced. Server-side effects are read
 * from the server's log file. The profile test also compares ObservableCenter's observer count
 * before and after the screen's whole lifecycle.
 */
package com.symero.tun.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.R
import com.symero.tun.httpagent.HttpURLConstant
import com.symero.tun.model.UserLoginInfo
import com.symero.tun.observer.ObservableCenter
import com.symero.tun.ui.activity.AccountRemovingActivity
import com.symero.tun.ui.activity.FooterDetailsActivity
import com.symero.tun.ui.activity.HelpSupportActivity
import com.symero.tun.ui.activity.MessageActivity
import com.symero.tun.ui.activity.ProcessingListActivity
import com.symero.tun.ui.activity.WebActivity
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.utils.ApkTool
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile, the avatar, messages and help, from Home's My tab. */
class MyTabTest : MineTest() {

    @Test
    fun profileShowsMaskedPhoneAndBadges() {
        // an installed game older than the server's (Road Kings 35), as the splash's scan records it
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // versionCode 30 is below the release the server offers, so the scan counts this
            // package as one pending update, which is why down_size_tv must read "1".
            packageName = "com.example.roadkings"; versionCode = 30
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.roadkings" }
        })
        // The scan runs before the tab is opened, as on a real start, so the update count is
        // already recorded when the My tab reads it.
        ApkTool.scanLocal4Update(app.packageManager)
        loggedIn("token-profile-1003")
        // Taken before any Home exists, so the last assertion fails if Home or its tab leaves an
        // observer registered after destroy.
        val observers = ObservableCenter.observerable.countObservers()
        val screen = myTab()
        val home = screen.get()
        val name = home.findViewById<TextView>(R.id.profile_username)
        // The profile arrives asynchronously; the server's phone for this token is shown masked,
        // keeping its first three and last four digits.
        idleUntil { name.text.toString() == "138****0003" }
        val unread = home.findViewById<TextView>(R.id.down_msg)
        // The unread badge stays hidden until the message count arrives, so its visibility is
        // waited on before its text is read.
        idleUntil { unread.visibility == View.VISIBLE }
        assertEquals("1", unread.text.toString())
        val updates = home.findViewById<TextView>(R.id.down_size_tv)
        idleUntil { updates.text.toString() == "1" }
        // Home and its My tab stop listening for download counts once closed
        screen.pause().stop().destroy()
        assertEquals(observers, ObservableCenter.observerable.countObservers())
    }

    @Test
    fun avatarIsPickedUploadedAndShown() {
        // A user of its own, so the avatar upload does not change the demo account the other tests
        // log in as.
        newUser("13900000026")
        // A 16×16 PNG in the cache dir; its file Uri is handed back below as the picker's result.
        val picked = picture("picked.png", 16)
        val screen = myTab()
        val home = screen.get()
        val avatar = home.findViewById<ImageView>(R.id.iv_user_avater)
        // tap waits out the double-click guard, since opening the tab was itself a click moments
        // before.
        tap(avatar)
        idleUntil { ShadowDialog.getLatestDialog() is PermissionRequestDialog }
        // Confirming the explanation dialog is what makes the activity issue the real permission
        // request read on the next line.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        val ask = shadowOf(home).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Granting in the shadow, then delivering the result with the request's own code, replays
        // what the system would send; only then does the activity start the picker.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Kept so the wait below can tell the new image apart by identity rather than by content.
        val before = avatar.drawable
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The upload is done once the server logs the POST; only after that can the drawable
        // change and the log carry the stored-file line.
        idleUntil { serverLog().contains("POST /v4/user/avatar") }
        idleUntil { avatar.drawable !== before }
        assertTrue(serverLog().contains("stored upload avatar-"))
        // the next visit reads the new avatar back from the server
        screen.pause().resume()
        idleUntil { UserLoginInfo.getCurrent()!!.avatar.contains("/cos/avatar-") }
    }

    @Test
    fun messagesListAndOpenInWeb() {
        loggedIn()
        tap(myTab().get().findViewById(R.id.tv_message))
        val messages = open<MessageActivity>()
        val list = messages.findViewById<RecyclerView>(R.id.rv_message_list)
        // The server answers with three messages; row 1 is the second one, whose article id 2
        // shows up in the web URL.
        idleUntil { list.adapter!!.itemCount == 3 }
        list.row(1).performClick()
        val web = nextStarted()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // Only the end of the URL is checked, so the test holds whatever host it starts with.
        assertTrue(web.getStringExtra(WebActivity.BUNDLE_URL)!!.endsWith("v4/article/info?id=2"))
    }

    @Test
    fun helpPageFromTheFaqAndItsBridge() {
        loggedIn()
        tap(myTab().get().findViewById(R.id.tv_call_center))
        val help = open<HelpSupportActivity>()
        val list = help.findViewById<RecyclerView>(R.id.rv_help_support)
        // header, four topics, footer
        idleUntil { list.adapter!!.itemCount == 6 }
        // Row 1 is the first topic after the header, and it opens helper page 1.
        list.row(1).performClick()
        val details = open<FooterDetailsActivity>()
        val page = details.findViewById<WebView>(R.id.web_view)
        // The page URL is built from HOST_URL, so the help pages load from the configured API
        // host.
        assertEquals(HttpURLConstant.HOST_URL + "v4/helper/1", shadowOf(page).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.settings.mixedContentMode)
        // a rotation recreates the page's fragment with its topic
        Robolectric.buildActivity(FooterDetailsActivity::class.java, details.intent).setup().recreate()
        // Fetching the loaded URL over HTTP shows that the server really serves the FAQ page, not
        // just that the WebView was pointed at it.
        val html = OkHttpClient().newCall(Request.Builder().url(shadowOf(page).lastLoadedUrl).build()).execute().body()!!.string()
        assertTrue(html.contains("如何开始加速？"))
        val bridge = shadowOf(page).getJavascriptInterface("JSBridge")
        // The bridge is called by reflection under its JavaScript name, as page script would call
        // it; the REMOVE_ACCOUNT message must start the account-removal screen.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, "REMOVE_ACCOUNT")
        assertEquals(AccountRemovingActivity::class.java.name, nextStarted().component!!.className)
        // the footer leads to the tickets
        list.row(5).findViewById<View>(R.id.tv_my_feedback).performClick()
        assertEquals(ProcessingListActivity::class.java.name, nextStarted().component!!.className)
    }
}
