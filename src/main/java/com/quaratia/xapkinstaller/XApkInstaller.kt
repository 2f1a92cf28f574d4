/*
 * Runs an XAPK install as one Observable. install unpacks the archive into a cache folder named
 * after it, copies its OBB folder when there is one, then calls commit, which writes every
 * top-level APK into a single PackageInstaller session and commits it. A StatusReceiver,
 * registered per session under an action ending in the session id, gets that session's status
 * broadcasts and unregisters itself at any status other than pending user action. Each step turns
 * its IOException into its own XApkInstallException code, so errorCode tells which step failed.
 */
package com.quaratia.xapkinstaller

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Environment
import android.util.Log
import com.symero.tun.utils.ClassFileHelper
import com.symero.tun.utils.CompressUtils
import io.reactivex.Observable
import java.io.File
import java.io.IOException

/**
 * Installs an XAPK: unzips it into the cache, copies its Android/obb folder to the shared OBB
 * folder, then hands its APK (and split APKs) to the system's PackageInstaller in one session.
 */
class XApkInstaller(private val xapkPath: String, context: Context) {

    companion object {
        const val STATE_START = 0
        const val STATE_UNZIP = 2
        const val STATE_COPY_OBB = 3
        const val STATE_DONE = 5

        const val ERROR_UNZIP = 1
        const val ERROR_OBB = 2
        const val ERROR_NO_APK = 3
        const val ERROR_SESSION = 4

        private const val TAG = "XApkInstaller"
        private const val ACTION_STATUS = "com.quaratia.xapkinstaller.INSTALL_STATUS."
    }

    /**
     * The receiver is registered on the application context, not on the context passed in.
     */
    private val context = context.applicationContext

    /**
     * Works on the subscribing thread. Emits STATE_START, STATE_UNZIP and STATE_COPY_OBB with their
     * percent, then STATE_DONE once the session is committed: from there the system installer takes
     * over and asks the user when it must. Failures end in XApkInstallException.
     */
    fun install(): Observable<XApkInstallResult> = Observable.create { emitter ->
        emitter.onNext(XApkInstallResult(STATE_START))
        val xapk = File(xapkPath)
        // For game.xapk this is xapk/game under the external cache, or under the internal cache
        // when externalCacheDir is null.
        val dir = File(context.externalCacheDir ?: context.cacheDir, "xapk/" + xapk.nameWithoutExtension)
        // Clearing first keeps APKs left from an earlier attempt with the same name out of the
        // listing below, where they would join the session as extra splits.
        dir.deleteRecursively()
        try {
            CompressUtils().unZip(xapk, dir) { emitter.onNext(XApkInstallResult(STATE_UNZIP, it)) }
        } catch (e: IOException) {
            throw XApkInstallException(ERROR_UNZIP, e.message ?: xapkPath)
        }
        val obb = File(dir, "Android/obb")
        // Without an Android/obb directory no STATE_COPY_OBB is emitted.
        if (obb.isDirectory) {
            try {
                ClassFileHelper(context).copyDirectory(obb, File(Environment.getExternalStorageDirectory(), "Android/obb")) {
                    emitter.onNext(XApkInstallResult(STATE_COPY_OBB, it))
                }
            } catch (e: IOException) {
                throw XApkInstallException(ERROR_OBB, e.message ?: xapkPath)
            }
        }
        // Only files directly in the folder count. listFiles gives null when it cannot read the
        // folder, and orEmpty turns that into ERROR_NO_APK.
        val apks = dir.listFiles { file -> file.isFile && file.name.endsWith(".apk") }.orEmpty()
        if (apks.isEmpty()) throw XApkInstallException(ERROR_NO_APK, "no apk in $xapkPath")
        try {
            commit(apks.toList())
        } catch (e: IOException) {
            throw XApkInstallException(ERROR_SESSION, e.message ?: xapkPath)
        }
        emitter.onNext(XApkInstallResult(STATE_DONE, 100))
        emitter.onComplete()
    }

    private fun commit(apks: List<File>) {
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(sessionId).use { session ->
            for (apk in apks) {
                apk.inputStream().use { input ->
                    session.openWrite(apk.name, 0, apk.length()).use { output ->
                        input.copyTo(output)
                        // fsync flushes each APK's bytes before its stream closes and before
                        // commit.
                        session.fsync(output)
                    }
                }
            }
            // The session id suffix means a receiver only hears about its own session. The id is
            // also the PendingIntent request code, so FLAG_UPDATE_CURRENT does not overwrite
            // another session's pending intent.
            val action = ACTION_STATUS + sessionId
            context.registerReceiver(StatusReceiver(), IntentFilter(action))
            val status = PendingIntent.getBroadcast(context, sessionId, Intent(action).setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT)
            session.commit(status.intentSender)
        }
    }

    /** Shows the system's confirmation when the session asks for it; stops listening at the final status. */
    private inner class StatusReceiver : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent) {
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // NEW_TASK is required because the activity is started from the application
                // context.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                Log.d(TAG, "install of $xapkPath ended: $status " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
                context.unregisterReceiver(this)
            }
        }
    }
}
