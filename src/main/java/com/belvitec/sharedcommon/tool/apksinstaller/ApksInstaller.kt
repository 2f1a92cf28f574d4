package com.belvitec.sharedcommon.tool.apksinstaller

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.util.Log
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Installs a split-APK bundle (.apks, a zip of the base and split APKs) through PackageInstaller:
 * every APK of the archive goes into one session. When the session needs the user's confirmation,
 * ApksInstallConfirmationWrapperActivity shows it.
 */
class ApksInstaller(private val apksPath: String, activity: Activity) {

    companion object {
        const val STATE_START = 0
        const val STATE_WRITING = 3
        const val STATE_DONE = 5

        const val ERROR_NO_APK = 1
        const val ERROR_IO = 2

        private const val TAG = "ApksInstaller"
        private const val ACTION_STATUS = "com.belvitec.sharedcommon.tool.apksinstaller.INSTALL_STATUS."
    }

    private val context = activity.applicationContext

    /**
     * Works on the subscribing thread. Emits STATE_START, STATE_WRITING with the share of bytes
     * written into the session, then STATE_DONE once the session is committed: from there the
     * system installer takes over. Failures end in ApksInstallException.
     */
    fun install(): Observable<ApksInstallResult> = Observable.create { emitter ->
        emitter.onNext(ApksInstallResult(STATE_START))
        val installer = context.packageManager.packageInstaller
        try {
            ZipFile(File(apksPath)).use { zip ->
                val apks = zip.entries().toList().filter { !it.isDirectory && it.name.endsWith(".apk") }
                if (apks.isEmpty()) throw ApksInstallException(ERROR_NO_APK, "no apk in $apksPath")
                val total = apks.sumOf { maxOf(it.size, 0L) }.coerceAtLeast(1L)
                var done = 0L
                val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
                installer.openSession(sessionId).use { session ->
                    for (apk in apks) {
                        zip.getInputStream(apk).use { input ->
                            session.openWrite(File(apk.name).name, 0, apk.size).use { output ->
                                input.copyTo(output)
                                session.fsync(output)
                            }
                        }
                        done += maxOf(apk.size, 0L)
                        emitter.onNext(ApksInstallResult(STATE_WRITING, (done * 100 / total).toInt().coerceAtMost(100)))
                    }
                    val action = ACTION_STATUS + sessionId
                    context.registerReceiver(StatusReceiver(), IntentFilter(action))
                    val status = PendingIntent.getBroadcast(context, sessionId, Intent(action).setPackage(context.packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                    session.commit(status.intentSender)
                }
            }
        } catch (e: IOException) {
            throw ApksInstallException(ERROR_IO, e.message ?: apksPath)
        }
        emitter.onNext(ApksInstallResult(STATE_DONE, 100))
        emitter.onComplete()
    }

    /** Hands the confirmation to ApksInstallConfirmationWrapperActivity; stops listening at the final status. */
    private inner class StatusReceiver : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent) {
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                ApksInstallConfirmationWrapperActivity.start(context,
                    intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1), confirm)
            } else {
                Log.d(TAG, "install of $apksPath ended: $status " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
                context.unregisterReceiver(this)
            }
        }
    }
}
