/*
 * Pairs an APK export callback contract with a lazy class-name tag and a Handler bound to the main
 * Looper.
 */
package com.symero.tun.xputils.asset

import android.os.Handler
import android.os.Looper
import java.io.File

object ApkExportUtils {

    private val TAG by lazy {
        this.javaClass.simpleName
    }
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    interface ApkOutputProgressCallback {
        fun onProgress()
        fun onComped(apkFile:File)
        /**
         * apkFile defaults to null, so an error can be reported without a file.
         */
        fun onError(apkFile:File? = null)
    }
}
