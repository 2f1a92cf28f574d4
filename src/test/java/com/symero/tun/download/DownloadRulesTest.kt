/*
 * Checks the rules that downloads rest on, using HeldFiles, a local HttpServer that can hold each
 * ranged transfer halfway. At most three downloads run while the rest wait as pending, and one URL
 * is fetched only once. A server that ignores Range still leaves the whole file, and disposing a
 * wrapped download unsubscribes it. VersionUtil.unZip and XApkInstaller must refuse zip entries
 * that climb out of their folder, while a good XAPK unpacks. Version codes compared as numbers
 * decide which rows the update tab lists.
 */
package com.symero.tun.download

import com.quaratia.xapkinstaller.XApkInstallException
import com.quaratia.xapkinstaller.XApkInstaller
import com.sun.net.httpserver.HttpServer
import com.symero.tun.R
import com.symero.tun.common.constant.GameItemStatus
import com.symero.tun.common.constant.GameItemStatus.AreaState
import com.symero.tun.model.GameListData
import com.symero.tun.model.GameUpdateData
import com.symero.tun.ui.adapter.CustomerViewPager
import com.symero.tun.ui.activity.DownloadActivity
import com.symero.tun.ui.adapter.DownloadAdapter
import com.symero.tun.ui.mvvm.download.update.GameUpdateFragment
import com.symero.tun.utils.VersionUtil
import android.os.Environment
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The rules the downloads rest on. */
class DownloadRulesTest : DownloadTest() {

    /**
     * Serves [bytes] under any name; each ranged transfer sends half and then waits for [open].
     * Without [ranges] it ignores the Range header, as some servers do, and sends the whole file.
     */
    private class HeldFiles(private val bytes: ByteArray, ranges: Boolean = true) : AutoCloseable {
        /**
         * Paths of ranged transfers in arrival order; whole-file answers are not recorded. The
         * list is copy-on-write because server threads add to it while the test thread reads it.
         */
        val transfers = CopyOnWriteArrayList<String>()
        /**
         * Every ranged transfer blocks after its first half until this latch opens; close opens it
         * so any threads still held can finish.
         */
        val open = CountDownLatch(1)
        /**
         * Port 0 lets the system pick a free loopback port, which url reads back.
         */
        private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

        init {
            // A cached pool gives each held exchange its own thread, so one blocked transfer does
            // not stop the others from being served.
            server.executor = Executors.newCachedThreadPool()
            server.createContext("/") { exchange ->
                val range = exchange.requestHeaders.getFirst("Range")?.takeIf { ranges }
                // Only the start of a header such as bytes=N- is read; the answer always runs to
                // the end of the file.
                val start = range?.substringAfter("bytes=")?.substringBefore("-")?.toInt() ?: 0
                try {
                    // Status 206 for a ranged request and 200 otherwise; the length is what
                    // remains from start onward.
                    exchange.sendResponseHeaders(if (range == null) 200 else 206, (bytes.size - start).toLong())
                    exchange.responseBody.use { out ->
                        if (range == null) {
                            out.write(bytes)
                        } else {
                            transfers.add(exchange.requestURI.path)
                            // For example, with 8192 bytes and bytes=200-, the length is 7992,
                            // half is 200 + 3996 = 4196, and the first write sends 3996 bytes
                            // starting at offset 200.
                            val half = start + (bytes.size - start) / 2
                            out.write(bytes, start, half - start)
                            out.flush()
                            // Blocks this server thread until open is released, which keeps the
                            // download in progress.
                            open.await()
                            out.write(bytes, half, bytes.size - half)
                        }
                    }
                } catch (e: IOException) {
                    // the app closed or cancelled the request
                }
            }
            server.start()
        }

        fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

        /**
         * The latch is released before stopping, so held transfers can end rather than leaving
         * threads waiting.
         */
        override fun close() {
            open.countDown()
            server.stop(0)
        }
    }

    @Test
    fun threeDownloadsAtOnceTheRestPending() {
        // it.toByte() wraps, so the bytes repeat 0 to 255 and any chunk written at the wrong
        // offset changes the file's content.
        HeldFiles(ByteArray(8192) { it.toByte() }).use { held ->
            // four paused downloads, as the lists record them
            for (i in 1..4) {
                val url = held.url("game$i.apk")
                // An empty file plus a paused entry in setGameDowns is what a paused download
                // looks like to the download tab.
                File(games, "game$i.apk").createNewFile()
                app.setGameDowns[url] = GameListData().apply {
                    id = 900 + i
                    gname = "Game $i"
                    pkgname = "com.example.game$i|"
                    state = GameItemStatus.STATE_PAUSE
                    update = GameUpdateData().apply { id = "90$i"; packageName = "com.example.game$i"; gameDownload1 = url; packageSize = "8192" }
                    info = DownloadManager.getInstance().getFileLength(DownloadManager.getInstance().createDownInfo(url, "8192"))
                }
            }
            val (_, rows) = downloadTab()
            for (i in 0..3) {
                rows.clickRow(i)
                // Each of the first three clicks waits for its transfer to start, so the order of
                // transfers follows the rows.
                if (i < 3) idleUntil { held.transfers.size == i + 1 }
            }
            // The fourth download becomes pending instead of starting, and no fourth transfer
            // reaches the server.
            idleUntil { app.setGameDowns.values.last().info?.pendingTag == true }
            assertEquals(3, held.transfers.size)

            // Pausing the first download frees a slot, so the pending fourth starts and the first
            // row shows its resume text again.
            rows.clickRow(0)
            idleUntil { held.transfers.size == 4 && rows.rowText(0) == "继续" }
            assertEquals("/game4.apk", held.transfers[3])

            // Opening the latch lets every held transfer finish: rows 1 to 3 reach install and the
            // fourth file is complete.
            held.open.countDown()
            idleUntil { (1..3).all { rows.rowText(it) == "安装" } }
            assertEquals(8192, File(games, "game4.apk").length())
        }
    }

    @Test
    fun oneUrlStartedTwiceIsFetchedOnce() {
        HeldFiles(ByteArray(8192) { it.toByte() }).use { held ->
            val url = held.url("twice.apk")
            // Two download calls for the same URL are made while the first transfer is still held.
            repeat(2) { DownloadManager.getInstance().download(url, DownloadObserver()) }
            idleUntil { held.transfers.isNotEmpty() }
            // Real time is allowed to pass, so a second request would have had time to arrive
            // before the count is checked.
            idleRealTime(500)
            assertEquals(1, held.transfers.size)
            held.open.countDown()
            // Waits for getDownloadUrl to turn false for this URL before the file is checked.
            idleUntil { !DownloadManager.getInstance().getDownloadUrl(url) }
            assertEquals(8192, File(games, "twice.apk").length())
        }
    }

    @Test
    fun aServerThatIgnoresTheRangeHasItsWholeFileKept() {
        val bytes = ByteArray(8192) { it.toByte() }
        HeldFiles(bytes, ranges = false).use { held ->
            val url = held.url("whole.apk")
            // 200 bytes already on disk make the manager ask for a range. The server answers 200
            // with the whole file, which must replace the partial bytes rather than be appended to
            // them.
            File(games, "whole.apk").writeBytes(bytes.copyOf(200))
            DownloadManager.getInstance().download(url, DownloadObserver())
            idleUntil { File(games, "whole.apk").length() >= 8192 && !DownloadManager.getInstance().getDownloadUrl(url) }
            assertArrayEquals(bytes, File(games, "whole.apk").readBytes())
        }
    }

    @Test
    fun aWrappedDownloadStopsWhenItsWorkIsDisposed() {
        val download = PublishSubject.create<DownloadInfo>()
        // wrap builds an Observable from the subscribe lambda, and lastOrError's subscription is
        // disposed at once; DownloadObserver must pass that disposal back so the subject is left
        // with no observer.
        Observable.wrap<DownloadInfo> { download.subscribe(DownloadObserver(it)) }.lastOrError().subscribe({}, {}).dispose()
        assertFalse(download.hasObservers())
    }

    @Test
    fun aRowMarkedDownloadingBeforeItsFirstProgressWaits() {
        val item = GameListData().apply { update = GameUpdateData().apply { gameDownload1 = "http://127.0.0.1/a.apk" } }
        val (_, rows) = downloadTab()
        // The adapter is swapped in directly and updateProgress is called before any progress
        // exists for the item.
        rows.adapter = DownloadAdapter(R.layout.item_download, mutableListOf(item)).apply { updateProgress(item) }
        assertEquals("等待下载", rows.rowText(0, R.id.traffic_tv))
    }

    /**
     * Writes each entry under its raw name, so a name holding .. is stored as given, which is the
     * case the unzip checks.
     */
    private fun zip(file: File, vararg entries: Pair<String, ByteArray>) = file.apply {
        ZipOutputStream(outputStream()).use { zip ->
            for ((name, bytes) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
                zip.closeEntry()
            }
        }
    }

    /** VersionUtil.unZip's outcome: the APK it hands on, or its error. */
    private fun unZip(path: String): Pair<File?, String?> {
        var result: Pair<File?, String?>? = null
        VersionUtil.unZip(app, path, object : IUnzipProgress {
            override fun onProgress(progress: Int, step: Int) {}
            override fun onFinish(apkFile: File) { result = apkFile to null }
            override fun onError(msg: String?, apkPath: String?) { result = null to msg }
        })
        // The outcome arrives through a callback, so the test idles until one of the two has run.
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun unzipRefusesAnEntryThatEscapesItsFolder() {
        val apk = served("com.example.roadkings_35.apk").readBytes()
        // An entry named ../../escaped.txt, unzipped into games/com.example.evil_3/, would resolve
        // to games/../escaped.txt, the file checked here.
        val escaped = File(games, "../escaped.txt")
        for (ext in listOf("gpk", "xapk")) {
            val evil = zip(File(games, "com.example.evil_3.$ext"), "com.example.evil.apk" to apk, "../../escaped.txt" to ByteArray(1))
            // The error message must name the offending entry, and nothing may be written outside
            // the folder.
            assertTrue(unZip(evil.path).second!!.contains("../../escaped.txt"))
            assertFalse(escaped.exists())
        }
        val evil = zip(File(games, "com.example.evil_4.xapk"), "com.example.evil.apk" to apk, "../../escaped.txt" to ByteArray(1))
        // XApkInstaller's own extraction is checked too; awaitDone waits up to 10 seconds for its
        // single error.
        val error = XApkInstaller(evil.path, app).install().test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).errors().single()
        assertEquals(XApkInstaller.ERROR_UNZIP, (error as XApkInstallException).errorCode)

        // a good XAPK unzips next to itself, hands on its APK and puts its OBB in place
        val (found, _) = unZip(File(games, "com.example.neonarena_9.xapk").also { served(it.name).copyTo(it) }.path)
        // Canonical paths are compared so that a .. on either side does not make equal files look
        // different.
        assertEquals(File(games, "com.example.neonarena_9/com.example.neonarena.apk").canonicalPath, found!!.canonicalPath)
        assertTrue(File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.neonarena/main.9.com.example.neonarena.obb").exists())
    }

    @Test
    fun theVersionCodeComparedAsANumberDecidesAnUpdate() {
        // Road Kings at 9 against the served 35 sorts after it as text but is lower as a number,
        // so it must be offered an update; Pixel Quest at its served 14 must not be.
        installed("com.example.roadkings", 9)
        installed("com.example.pixelquest", 14)
        installed("com.example.skyraiders", 120)
        installed("com.example.skyraiders.asia", 100)
        assertEquals(listOf(AreaState.STATE_AREA_SPEED, AreaState.STATE_AREA_UPDATE), listOfTag(1).mData[0].originalArea.map { it.state })

        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        activity.findViewById<CustomerViewPager>(R.id.viewpager)!!.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.first { it is GameUpdateFragment }
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.download_rv)!!
        idleUntil { rows.adapter!!.itemCount > 0 }
        // Only the two games with a lower installed version are listed, and Pixel Quest is absent.
        assertEquals(listOf("Sky Raiders", "Road Kings"), (0 until rows.adapter!!.itemCount).map { rows.rowText(it, R.id.tv_app_name) })
        assertEquals("更新", rows.rowText(1))
    }
}
