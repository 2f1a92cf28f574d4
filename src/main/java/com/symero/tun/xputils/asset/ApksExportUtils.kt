/*
 * Mirrors the APK version for APKS export: a callback contract, lazy class-name tag and
 * main-Looper Handler, but onError carries no file.
 */
package com.symero.tun.xputils.asset

import android.os.Handler
import android.os.Looper
import java.io.File

object ApksExportUtils {

    private val TAG by lazy {
        this.javaClass.simpleName
    }
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    interface ApksOutputProgressCallback {
        fun onProgress()
        fun onComped(apksFile:File)
        fun onError()
    }
}
