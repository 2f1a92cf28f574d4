/*
 * Follows the app's own update from two entry points until an install intent starts and the saved
 * file matches the served APK byte for byte. Before each test, Robolectric's StatFs reports free
 * space for the external files directory and the device id is set to the one the server offers
 * 5.8.0. From SplashActivity, the permission dialog is dismissed and the update dialog's button
 * downloads through AppUpdater's DownloadService. From AboutUsActivity, the new-version row
 * downloads through okdownload.
 */
package com.symero.tun.download

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.king.app.updater.service.DownloadService
import com.liulishuo.okdownload.OkDownloadProvider
import com.symero.tun.R
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.activity.AboutUsActivity
import com.symero.tun.ui.activity.SplashActivity
import com.symero.tun.ui.widget.dialog.PermissionRequestDialog
import com.symero.tun.ui.widget.dialog.UpdateAppDialog
import com.symero.tun.utils.VersionUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The download of the app's own newer version: from the start's dialog and from About us. */
class AppUpdateTest : StandInTest() {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Read from the server's files on disk, these bytes are the expected content of both
     * downloads.
     */
    private val served = File("stubs/server/files/tun-5.7.24.apk").readBytes()

    /**
     * Only a dialog that is still showing counts, so an earlier dialog that has been dismissed is
     * not taken for the next one.
     */
    private fun showing(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The phone has room for the download, and the stand-in server offers this device 5.8.0. */
    @Before
    fun betaDevice() {
        // Registers 1000 total, free and available blocks for the app's external files path, so
        // the download finds room.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null)!!, 1000, 1000, 1000)
        deviceId("device-beta")
    }

    private fun installStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity consumes each intent, so the last non-null one is kept until one
        // with the APK MIME type appears; other activity starts are skipped.
        idleUntil { started = shadowOf(app).nextStartedActivity ?: started; started?.type == "application/vnd.android.package-archive" }
        return started!!
    }

    @Test
    fun startDialogDownloadsTheNewVersionInTheApp() {
        agreed()
        // AppUpdater binds its DownloadService, which Robolectric only does for a service it is given
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, DownloadService::class.java),
            ComponentName(app, DownloadService::class.java), service.onBind(null))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil { showing() is PermissionRequestDialog }
        // Cancelling the permission request lets the start continue on to the update dialog.
        showing()!!.findViewById<View>(R.id.btn_cancel).performClick()
        idleUntil { showing() is UpdateAppDialog }
        showing()!!.findViewById<View>(R.id.btn_updata).performClick()

        assertEquals(Intent.ACTION_VIEW, installStarted().action)
        // The path from the start dialog saves under the apk folder with a fixed file name.
        assertArrayEquals(served, File(app.getExternalFilesDir("apk"), "xiongmao.apk").readBytes())
    }

    @Test
    fun aStoreVersionWithFewerSegmentsIsNoUpdate() {
        // Compares 5.7.24 with 5.7; the version with fewer segments must not trigger a download.
        assertFalse(VersionUtil.checkVersion4Download("5.7.24", "5.7"))
    }

    @Test
    fun aboutUsDownloadsTheNewVersion() {
        // on a phone the manifest's provider hands okdownload its context
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.symero.tun.com.liulishuo.okdownload")
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The row's text changes only once the version check has answered, so waiting on it keeps
        // the click after that check.
        idleUntil { about.findViewById<TextView>(R.id.tv_new_version).text == "更新至最新5.8.0" }
        about.findViewById<View>(R.id.cl_new_version).performClick()

        // The About path keeps the served file name under upgrade and shares the file through the
        // app's install_provider content URI.
        assertEquals("content://com.symero.tun.install_provider/upgrade/tun-5.7.24.apk", installStarted().data.toString())
        assertArrayEquals(served, File(about.getExternalFilesDir("upgrade"), "tun-5.7.24.apk").readBytes())
    }
}
