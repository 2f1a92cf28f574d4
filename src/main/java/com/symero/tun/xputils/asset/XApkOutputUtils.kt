/*
 * Holds an XAPK output callback contract, a lazy class-name tag and a main-Looper Handler.
 */
package com.symero.tun.xputils.asset

import android.os.Handler
import android.os.Looper
import java.io.File

object XApkOutputUtils {

    private val TAG by lazy {
        this.javaClass.simpleName
    }
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }
    interface XApkOutputProgressCallback {
        fun onStart()
        fun onProgress(xApkOutputStatus: XApkOutputStatus)
        fun onComped(tempDir:File, xApkFile:File)
        /**
         * Both arguments default to null, so a failure may name neither the temp directory nor the
         * XAPK file.
         */
        fun onError(tempDir:File?=null, xApkFile:File?=null)
    }
}
