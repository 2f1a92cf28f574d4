package com.symero.tun.download

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.symero.tun.App
import com.symero.tun.R
import com.symero.tun.testing.StandInTest
import com.symero.tun.ui.activity.DownloadActivity
import com.symero.tun.ui.activity.GameClassificationActivity
import com.symero.tun.ui.fragment.DownloadFragment
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.security.Permission
import java.security.Policy
import java.security.ProtectionDomain

/** What the download tests share: the app's games folder, installed packages, the lists and their rows. */
abstract class DownloadTest : StandInTest() {

    val app get() = RuntimeEnvironment.getApplication() as App

    val games get() = app.getExternalFilesDir("games")!!

    /**
     * The device as a phone has it: external storage mounted, and a SecurityManager that checks
     * nothing (Android's; DownloadManager asks it before deleting a file, the JVM's would refuse).
     */
    @Before
    fun storageAndSecurity() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        @Suppress("DEPRECATION")
        Policy.setPolicy(object : Policy() {
            override fun implies(domain: ProtectionDomain?, permission: Permission?) = true
        })
    }

    /**
     * DownloadManager fixes its folder once per process (class loader); each test has a new
     * external storage folder, so the fixed one is pointed at this test's.
     */
    @Before
    fun oneGamesFolder() {
        val fixed = File(DownloadManager.FILE_PATH)
        if (fixed.canonicalPath != games.canonicalPath) {
            fixed.deleteRecursively()
            fixed.parentFile!!.mkdirs()
            Files.createSymbolicLink(fixed.toPath(), games.toPath())
        }
    }

    /** The package is on the device and the system has told the app (AppInstallReceiver). */
    fun installed(pkg: String, versionCode: Int) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            @Suppress("DEPRECATION")
            this.versionCode = versionCode
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun served(name: String) = File("stubs/server/files/$name")

    /** The game list of a tag, as the store shows it. */
    fun listOfTag(tag: Int) = Robolectric.buildActivity(GameClassificationActivity::class.java,
        Intent(app, GameClassificationActivity::class.java).putExtra("classify_id", tag)).setup().get()
        .also { list -> idleUntil { list.mData.isNotEmpty() } }

    /** The "下载游戏" tab of DownloadActivity and its rows; [turned]: after the activity is recreated. */
    fun downloadTab(turned: Boolean = false): Pair<DownloadActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().apply { if (turned) recreate() }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.first { it is DownloadFragment }
        return activity to fragment.requireView().findViewById(R.id.download_rv)!!
    }

    fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.rowText(position: Int, viewId: Int = R.id.action_bt) =
        row(position).findViewById<TextView>(viewId)!!.text.toString()

    fun RecyclerView.clickRow(position: Int) {
        row(position).findViewById<View>(R.id.action_bt)!!.performClick()
    }
}
