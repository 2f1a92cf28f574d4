/*
 * Runs the game download flows end to end: from a game's row in a tag list, resuming a partial
 * file, handing each package type to the system installer, and updating from DownloadActivity's
 * update tab. Progress arrives asynchronously, so each flow idles until a row's state or button
 * text reaches the install state. It then compares the saved file in games with the one the server
 * serves. downloadedBefore writes a GameDownloadAction record and a file directly, to set up an
 * earlier download.
 */
package com.symero.tun.download

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.symero.tun.R
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.modelaction.GameDownloadAction
import com.symero.tun.modelite.GameDownloadLite
import com.symero.tun.ui.activity.DownloadActivity
import com.symero.tun.ui.adapter.CustomerViewPager
import com.symero.tun.ui.adapter.DownloadAdapter
import com.symero.tun.ui.mvvm.download.update.GameUpdateFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Download a game from its row, resume a paused download, install each package type, update from the update tab. */
class DownloadJobsTest : DownloadTest() {

    /** What a download of the area leaves: its record and the bytes written so far. */
    private fun downloadedBefore(areaId: String, name: String, bytes: ByteArray) {
        // The record is keyed by game_area_id; with it present, the lists treat the file on disk
        // as an earlier download, which the paused state checked below shows.
        GameDownloadAction.gameDownloadInsert(GameDownloadLite().apply { game_area_id = areaId })
        File(games, name).writeBytes(bytes)
    }

    @Test
    fun downloadGameFromItsRow() {
        // With the game installed at version 100, the row starts in the accelerate state rather
        // than a download state.
        installed("com.example.skyraiders", 100)
        val list = listOfTag(1)
        val row = list.mData[0]
        assertEquals("Sky Raiders", row.gname)
        assertEquals(GameItemStatus.STATE_ACCELERATE, row.state)

        // Clicking the row opens the area dialog; ticking the second area turns its commit button
        // into the download action.
        list.findViewById<RecyclerView>(R.id.rv_game_list)!!.row(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.index_recycle_view)!!.row(1).findViewById<CheckBox>(R.id.tv_name)!!.performClick()
        val commit = dialog.findViewById<Button>(R.id.btn_commit)!!
        assertEquals("下载", commit.text)
        commit.performClick()

        // row is the object the list holds, so its state is seen changing when the download
        // completes.
        idleUntil { row.state == GameItemStatus.STATE_INSTALL }
        val name = "com.example.skyraiders.asia_118.apk"
        assertArrayEquals(served(name).readBytes(), File(games, name).readBytes())
    }

    @Test
    fun resumeAPausedDownloadFromTheByteItReached() {
        val name = "com.example.roadkings_35.apk"
        val whole = served(name).readBytes()
        // Keeps only the first 200 bytes, as a paused download would leave them, so resuming must
        // fetch the rest and end with the whole file.
        downloadedBefore("121", name, whole.copyOf(200))
        assertEquals(GameItemStatus.STATE_PAUSE, listOfTag(3).mData[0].state)

        val (activity, rows) = downloadTab(turned = true)
        assertEquals("继续", rows.rowText(0))
        rows.clickRow(0)
        idleUntil { rows.rowText(0) == "安装" }
        assertArrayEquals(whole, File(games, name).readBytes())

        // and deleted again: edit, tick the row, delete
        activity.findViewById<TextView>(R.id.tv_set)!!.performClick()
        rows.row(0).findViewById<CheckBox>(R.id.checkBox_select)!!.performClick()
        activity.findViewById<TextView>(R.id.tv_del)!!.performClick()
        // The looper is drained so that the deletion's posted work has run before the row and the
        // file are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, rows.adapter!!.itemCount)
        assertFalse(File(games, name).exists())
    }

    @Test
    fun installEachPackageTypeUpToTheSystemInstaller() {
        // Lets the app request package installs, which the installer sessions below rely on.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        downloadedBefore("121", "com.example.roadkings_35.apk", served("com.example.roadkings_35.apk").readBytes())
        downloadedBefore("151", "com.example.neonarena_9.xapk", served("com.example.neonarena_9.xapk").readBytes())
        downloadedBefore("161", "com.example.pixelquest_14.apks", served("com.example.pixelquest_14.apks").readBytes())
        // The three tag lists are opened before the download tab, whose rows then carry the game
        // names.
        for (tag in listOf(3, 4, 2)) listOfTag(tag)
        val (activity, rows) = downloadTab()
        assertEquals(listOf("Road Kings", "Neon Arena", "Pixel Quest"), (0..2).map { rows.rowText(it, R.id.tv_app_name) })

        // A plain APK goes to the system installer as a VIEW intent on the install_provider
        // content URI.
        rows.clickRow(0)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/vnd.android.package-archive", view.type)
        assertEquals("content://com.symero.tun.install_provider/games/com.example.roadkings_35.apk", view.data.toString())

        // XAPK and APKS go through PackageInstaller sessions instead, and each one adds a session.
        val installer = app.packageManager.packageInstaller
        val items = (rows.adapter as DownloadAdapter).data
        rows.clickRow(1)
        // Progress and state are awaited together, so the check runs only once the row is both
        // complete and installable.
        idleUntil { items[1].progress == 100 && items[1].state == GameItemStatus.STATE_INSTALL }
        assertEquals(1, installer.allSessions.size)
        // The XAPK's OBB file ends up in the shared obb folder with the size the served package
        // holds.
        val obb = File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.neonarena/main.9.com.example.neonarena.obb")
        assertEquals(4096, obb.length())

        rows.clickRow(2)
        idleUntil { items[2].progress == 100 && items[2].state == GameItemStatus.STATE_INSTALL }
        assertEquals(2, installer.allSessions.size)

        // the system reports the APK installed: its row leaves the list
        installed("com.example.roadkings", 35)
        assertEquals(listOf("Neon Arena", "Pixel Quest"), (0..1).map { rows.rowText(it, R.id.tv_app_name) })
    }

    @Test
    fun updateAnInstalledGameFromTheUpdateTab() {
        // On a device the manifest's androidx.startup provider starts WorkManager; Robolectric
        // starts no content provider, and keeps WorkManager's instance from the previous test.
        val config = Configuration.Builder().build()
        // A WorkManager built with the default configuration is set as the delegate, so this test
        // does not use the instance from an earlier test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        // Installed at 30, below the served 35, so the game shows up on the update tab.
        installed("com.example.roadkings", 30)
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        // Switching to the update tab and draining the looper creates GameUpdateFragment, which is
        // then found by its type.
        activity.findViewById<CustomerViewPager>(R.id.viewpager)!!.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.first { it is GameUpdateFragment }
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.download_rv)!!
        // The update list fills asynchronously; exactly one row is expected.
        idleUntil { rows.adapter!!.itemCount == 1 }
        assertEquals("Road Kings", rows.rowText(0, R.id.tv_app_name))
        assertEquals("更新", rows.rowText(0))

        rows.clickRow(0)
        idleUntil { rows.rowText(0) == "安装" }
        val name = "com.example.roadkings_35.apk"
        assertArrayEquals(served(name).readBytes(), File(games, name).readBytes())

        // another app, whose name the game's begins with, leaves the download's record
        installed("com.example.road", 1)
        assertTrue(GameDownloadAction.gameDownloadQuery("121"))
        // deleted, then downloaded again: recorded again
        activity.findViewById<TextView>(R.id.tv_set)!!.performClick()
        rows.row(0).findViewById<CheckBox>(R.id.checkBox_select)!!.performClick()
        activity.findViewById<TextView>(R.id.tv_del)!!.performClick()
        assertFalse(GameDownloadAction.gameDownloadQuery("121"))
        rows.clickRow(0)
        assertTrue(GameDownloadAction.gameDownloadQuery("121"))
        // The new download is waited out before the test ends.
        idleUntil { rows.rowText(0) == "安装" }
    }
}
